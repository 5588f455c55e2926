/*
 * Handles a tap by finding the verse key under the offset and adding it to, or removing it from,
 * the flipped set. Taps that hit no verse, and all taps in tikkun mode, are ignored.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

// Tap a verse to toggle whether it is flipped.
internal class ToggleFlippedVerse(
    private val tikkun: Boolean,
    private val textLayout: MutableState<TextLayoutResult?>,
    private val paragraph: AnnotatedString,
    private val flippedVerses: MutableState<Set<String>>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // No flipping in tikkun mode.
        if (!tikkun) verseAt(textLayout, paragraph, offset)?.let { key ->
            val current = flippedVerses.value
            // A new set is assigned instead of mutating the old one, so the state change is
            // observed.
            flippedVerses.value = if (current.contains(key)) current - key else current + key
        }
    }
}
