package com.cyvilin.ui.reader

object AliyahFolds {

    /**
     * Compute which aliyah sub-sections start folded (collapsed).
     *
     * @param openAliyah  index of the aliyah to expand, or null for "no force-open".
     * @param foldAll     true => collapse every aliyah but the first in-range one;
     *                    false and openAliyah==null => nothing is folded.
     * @param sectionCount total number of sections in the reading.
     * @param aliyahSectionIndices section index per aliyah.
     */
    fun initialFolded(
        sectionCount: Int,
        aliyahSectionIndices: List<Int>,
        openAliyah: Int?,
        foldAll: Boolean = false,
    ): Set<Int> {
        if (openAliyah == null && !foldAll) return emptySet()
        // With foldAll, openAliyah is ignored; an out-of-range openAliyah gives a null target, so
        // every in-range aliyah folds.
        val target = if (foldAll) aliyahSectionIndices.firstOrNull { it in 0 until sectionCount }
                     else aliyahSectionIndices.getOrNull(openAliyah!!)
        // E.g. 5 sections, indices [0, 2, 7], foldAll: target 0, result {2}; 7 is out of range.
        return aliyahSectionIndices
            .filter { it in 0 until sectionCount && (target == null || it != target) }
            .toSet()
    }

    /**
     * Translate a forceOpenAliyah request to a section-level scroll target.
     * Returns null if openAliyah is null or the aliyah index has no resolved (non-negative) section.
     */
    fun scrollTarget(aliyahSectionIndices: List<Int>, openAliyah: Int?): Int? {
        if (openAliyah == null) return null
        val sec = aliyahSectionIndices.getOrNull(openAliyah) ?: return null
        // A negative index means the aliyah's section was not resolved.
        return if (sec >= 0) sec else null
    }
}
