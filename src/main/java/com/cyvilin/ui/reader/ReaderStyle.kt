/*
 * The reader's shared colours, paddings and small helpers that its pieces name: the gold accent and
 * the muted white, the rubric colour of prayer instructions, the commentary cards' padding, the
 * modes where a verse opens its commentaries, the line shown when a day has no such reading, and
 * the edge spinner shown while the text extends.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.Instructions
import com.cyvilin.data.NavBooks

// The same values as the calendar's, so both screens share one accent.
val ACTIVE_GOLD = Color(0xFFFFD255)
val INACTIVE = Color(0xE6FFFFFF)

/** Colour of the siddur's instruction rubrics. */
val INSTRUCTION = Color(0xFFB0A48A)

val CardPadding = 12.dp

/** Modes whose verses have commentaries on the links endpoint (Tanakh books and the daf). */
val COMMENTARY_MODES = setOf("parsha", "haftarah", "tehillim", "daf")

/** The line shown when the day has nothing to read in [mode]. */
fun unavailableLine(mode: String, hebrew: Boolean): String = when (mode) {
    "haftarah" -> if (hebrew) "אין הפטרה היום" else "No haftarah today"
    "parsha" -> if (hebrew) "אין קריאה היום" else "No Torah reading today"
    else -> if (hebrew) "אין לימוד להיום" else "Nothing to learn today"
}

/** Whether [ref] names one whole Tanya chapter, as "Tanya, Part I; Likkutei Amarim 12". */
internal fun isTanyaChapterRef(ref: String): Boolean =
    NavBooks.TANYA.any { ref.startsWith(it.ref + " ") && ref.removePrefix(it.ref + " ").all(Char::isDigit) }

/**
 * Appends [text] at [sizeSp]: runs marked small or big in the siddur's text are drawn smaller or
 * larger, and the markers themselves are dropped.
 */
internal fun appendSized(builder: AnnotatedString.Builder, text: String, sizeSp: Float) {
    val open = ArrayDeque<Int>()
    val run = StringBuilder()
    fun flush() { if (run.isNotEmpty()) { builder.append(run.toString()); run.clear() } }
    for (c in text) when (c) {
        Instructions.SMALL_OPEN -> { flush(); open.addLast(builder.pushStyle(SpanStyle(fontSize = (sizeSp * 0.8f).sp))) }
        Instructions.BIG_OPEN -> { flush(); open.addLast(builder.pushStyle(SpanStyle(fontSize = (sizeSp * 1.25f).sp))) }
        // A close without its open is dropped, so that a style the caller pushed stays.
        Instructions.SMALL_CLOSE, Instructions.BIG_CLOSE -> { flush(); open.removeLastOrNull()?.let(builder::pop) }
        Instructions.OPEN, Instructions.CLOSE -> Unit
        else -> run.append(c)
    }
    flush()
    open.firstOrNull()?.let(builder::pop)
}

/** Small gold spinner at the top or bottom of a list while the next text loads. */
@Composable
fun EdgeLoading() {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            modifier = Modifier.padding(6.dp).size(18.dp),
            color = ACTIVE_GOLD,
            strokeWidth = 2.dp,
        )
    }
}
