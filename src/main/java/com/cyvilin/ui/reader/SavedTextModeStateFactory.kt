/*
 * Builds a fresh String Compose state seeded with the textMode captured at construction; its code
 * matches TextModeStateFactory.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class SavedTextModeStateFactory(private val textMode: String) : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(textMode)
}
