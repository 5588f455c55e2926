/*
 * Uses the isFolded flag captured at construction instead of rereading the set: an instance built
 * as folded removes the id, and any other instance adds it.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

// Section heading toggles its group fold (by aliyah, else by section index).
internal class ToggleSectionFold(
    private val section: ReaderSection,
    private val isFolded: Boolean,
    private val index: Int,
    private val foldedAliyot: MutableState<Set<Int>>,
    private val folded: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        // Sections that share an aliyah fold together; only a null aliyah falls back to the index.
        section.aliyah
            ?.let {
                val current = foldedAliyot.value
                foldedAliyot.value = if (isFolded) current - it else current + it
            }
            ?: run {
                val current = folded.value
                folded.value = if (isFolded) current - index else current + index
            }
    }
}
