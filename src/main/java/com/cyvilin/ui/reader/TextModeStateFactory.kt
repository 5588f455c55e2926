/*
 * Builds a fresh String Compose state seeded with the textMode captured at construction, one per
 * call.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class TextModeStateFactory(private val textMode: String) : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(textMode)
}
