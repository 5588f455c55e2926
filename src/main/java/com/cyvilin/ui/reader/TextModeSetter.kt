package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Sets the text mode to the chosen one. */
class TextModeSetter(private val textModeState: MutableState<String>) : (String) -> Unit {
    /**
     * Stores any string as given, with no check against known modes.
     */
    override fun invoke(m: String) {
        textModeState.value = m
    }
}
