package com.cyvilin.ui.reader

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

/**
 * The reader's gesture layer. A long-press is handled only when [onHoldVerse]
 * is given; a tap is always handled, using [tikkun], the rendered layout and
 * the set of flipped verses.
 */
internal suspend fun PointerInputScope.detectReaderTaps(
        onHoldVerse: ((Int, Int, Int, String) -> Unit)?,
        textLayout: MutableState<TextLayoutResult?>, paragraph: AnnotatedString,
        haptics: HapticFeedback, sections: List<ReaderSection>,
        tikkun: Boolean,
        flippedVerses: MutableState<Set<String>>) {
    // A null onLongPress leaves long-presses undetected. Both handlers capture these arguments
    // once, so the MutableState holders supply the current layout and flipped set at gesture time.
    val hold = if (onHoldVerse != null) VerseHoldHandler(textLayout, paragraph, haptics, onHoldVerse, sections) else null
    detectTapGestures(onLongPress = hold, onTap = ToggleFlippedVerse(tikkun, textLayout, paragraph, flippedVerses))
}
