package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

// Long-press a verse for its actions. The verse key has four ':'-separated
// parts: a kind flag, section index, chapter and verse.
internal class VerseHoldHandler(
    private val textLayout: MutableState<TextLayoutResult?>,
    private val paragraph: AnnotatedString,
    private val haptics: HapticFeedback,
    private val hold: (sectionIdx: Int, chapter: Int, verse: Int, book: String) -> Unit,
    private val sections: List<ReaderSection>,
) : (Offset) -> Unit {
    /**
     * Keys without exactly four parts, or with a non-numeric index, chapter or verse, are ignored
     * with no haptic. For example, "x:2:5:7" gives section 2, chapter 5, verse 7.
     */
    override fun invoke(offset: Offset) {
        verseAt(textLayout, paragraph, offset)?.let { raw ->
            raw.split(':').takeIf { it.size == 4 }?.let { parts ->
                (
                    parts[1].toIntOrNull()?.let { bi ->
                        parts[2].toIntOrNull()?.let { ch ->
                            parts[3].toIntOrNull()?.let { vs -> Triple(bi, ch, vs) }
                        }
                    }
                    )?.let { (bi, ch, vs) ->
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    // Kind "e" always names Psalms. Otherwise the book comes from the section at
                    // that index, and is empty when the index is out of range or names no book.
                    hold(
                        bi, ch, vs,
                        if (parts[0] == "e") "Psalms" else (sections.getOrNull(bi)?.book.orEmpty()),
                    )
                }
            }
        }
    }
}
