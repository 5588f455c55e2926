package com.cyvilin.data

/**
 * Fits the labels of Today's prayer-button strip into the available width,
 * shortening as little as possible. Kept apart from the UI code so it can be
 * tested without a device.
 *
 * Each pill has a list of candidate labels, widest first. While the strip is
 * too wide, the widest pill that can still shrink moves to its next candidate;
 * pills with a detail are shortened before pills without one.
 */
object PillLabelFit {

    private const val ELLIPSIS = "…"

    /** Joins a pill's title and detail. */
    const val SEPARATOR = " · "

    /**
     * Fits the strip into [budgetPx]. [measure] returns the drawn width of a
     * label, so callers pass the real text measurement and tests a fixture.
     *
     * Returns the label to draw for each pill, in order.
     */
    fun fit(
        pills: List<PillSpec>,
        budgetPx: Float,
        perPillChromePx: Float,
        gapPx: Float,
        gapCount: Int = pills.size - 1,
        measure: (String) -> Float,
    ): List<String> {
        if (pills.isEmpty()) return emptyList()
        // Chrome and gaps are taken off before any text: 300px with 3 pills of 20px chrome and 2
        // gaps of 8px leaves 224px. A negative gapCount counts as no gaps.
        val budget = budgetPx - pills.size * perPillChromePx - gapCount.coerceAtLeast(0) * gapPx

        val ladders = pills.map { candidatesFor(it) }
        val chosen = IntArray(pills.size)            // index of the rung each pill occupies
        val widths = FloatArray(pills.size) { measure(ladders[it][0]) }

        // Each pass moves one pill down one rung, so the loop ends after at most the total number
        // of rungs.
        while (widths.sum() > budget) {
            // No pill can shrink further; the labels stay as wide as they are.
            val open = pills.indices.filter { chosen[it] < ladders[it].lastIndex }
            if (open.isEmpty()) break
            val still = open.filter { !pills[it].detail.isNullOrBlank() }.ifEmpty { open }
            // still is never empty here, and on equal widths the lowest index shrinks first.
            val widest = still.maxByOrNull { widths[it] }!!
            chosen[widest]++
            widths[widest] = measure(ladders[widest][chosen[widest]])
        }
        return pills.indices.map { ladders[it][chosen[it]] }
    }

    /**
     * The candidate labels of one pill, widest first: the full label, then
     * (when there is a detail) the title shortened with an ellipsis, then the
     * last of those ellipsized in the middle down to a lone ellipsis.
     */
    internal fun candidatesFor(pill: PillSpec): List<String> {
        val full = pill.full
        val rungs = mutableListOf(full)
        // Shorten the title first, keeping the detail whole.
        val detail = pill.detail
        if (!detail.isNullOrBlank()) {
            // Title "Mincha" with detail "13:05" yields "Minch… · 13:05" down to "M… · 13:05".
            for (keep in pill.title.length - 1 downTo 1) {
                rungs += pill.title.take(keep).trimEnd() + "…" + SEPARATOR + detail
            }
        }
        // Then ellipsize the full label in the middle, keeping its start and end.
        for (size in rungs.last().length - 1 downTo 1) rungs += middleEllipsize(full, size)
        return rungs
    }

    /** [size] is the whole string's length, ellipsis included. The prefix gets
     *  the odd character. */
    private fun middleEllipsize(s: String, size: Int): String {
        if (size >= s.length) return s
        if (size <= 1) return "…"
        val body = size - 1
        val suffix = body / 2
        // "Shacharit" at size 6 gives body 5, prefix 3 and suffix 2, so "Sha…it".
        val prefix = body - suffix
        return s.take(prefix) + "…" + s.takeLast(suffix)
    }
}
