package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

internal class OffsetFilter(
    private val offset: MutableState<String>,
) : (String) -> Unit {
    // Keeps digits and a leading minus sign, at most four characters.
    override fun invoke(text: String) {
        // The minus check uses positions in the raw text, so "-1a2345" becomes "-123". A lone "-"
        // passes through.
        offset.value = text.filterIndexed { i, ch -> ch.isDigit() || (ch == '-' && i == 0) }.take(4)
    }
}
