/*
 * Handles a tap at a text offset by adding or removing the tapped verse's annotation value in a
 * shared set of flipped verses.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

/** Tapping a verse toggles whether it is flipped. */
private class ReaderBodyVerseToggle(
    private val tikkun: Boolean,
    private val paragraph: AnnotatedString,
    private val flippedVerses: MutableState<Set<String>>,
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        if (tikkun) return // tikkun mode ignores taps
        // Only a "verse" annotation covering that exact offset counts, so taps outside any verse
        // change nothing.
        val verse = paragraph.getStringAnnotations("verse", offset, offset).firstOrNull()
        if (verse != null) {
            flippedVerses.value = if (flippedVerses.value.contains(verse.item)) flippedVerses.value - verse.item else flippedVerses.value + verse.item
        }
    }
}
