package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

// Stores the latest text layout so taps can be mapped to characters.
internal class ReaderTextLayoutListener(
        private val textLayout: MutableState<TextLayoutResult?>
) : (TextLayoutResult) -> Unit {
    override fun invoke(it: TextLayoutResult) {
        // Overwritten on every relayout, so taps always map against the most recent layout.
        textLayout.value = it
    }
}
