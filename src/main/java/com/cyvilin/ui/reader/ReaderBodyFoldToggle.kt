package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Toggles whether the chapter at [index] is collapsed. */
private class ReaderBodyFoldToggle(
    private val isFolded: Boolean,
    private val index: Int,
    private val folded: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        // The direction is fixed by isFolded at creation; if the set disagrees, nothing changes.
        folded.value = if (isFolded) folded.value - index else folded.value + index
    }
}
