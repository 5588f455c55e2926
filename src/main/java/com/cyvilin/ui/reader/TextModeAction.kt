/*
 * A one-argument callback that writes the given string into text mode state.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Sets the text mode. */
internal class TextModeAction(private val textMode: MutableState<String>) : (String) -> Unit {
    /**
     * Stores m unchanged, replacing the previous mode.
     */
    override fun invoke(m: String) { textMode.value = m }
}
