/*
 * Builds the reader's lazy list body and the annotated-text helpers that verse blocks use.
 * ReaderBodyItems is a function over LazyListScope; invoking it emits, in order, an optional
 * loading row, an optional links row, one row per section, footers, daf credits and another
 * optional loading row. Every section receives the same fold and flip state holders. line and
 * spacer lay out two alternating kinds of line in one AnnotatedString, with the caller carrying
 * the last kind between calls in a Ref. verseAt maps a touch back to the "verse" annotation in
 * that text.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.SefariaText
import com.cyvilin.data.SegmentPortions
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import kotlin.jvm.internal.Ref

/**
 * Holds every setting the list content needs; mode matters only through comparison with "daf", and
 * a null onHoldVerse also hides the help footer.
 */
internal class ReaderBodyItems(
    private val sections: List<ReaderSection>,
    private val text: SefariaText,
    private val hebrew: Boolean,
    private val sizeSp: Float,
    private val mode: String,
    private val tikkun: Boolean,
    private val nikkud: Boolean,
    private val teamim: Boolean,
    private val gematria: HebrewDateFormatter,
    private val links: List<Pair<String, ReaderLink>>,
    private val onHoldVerse: ((Int, Int, Int, String) -> Unit)?,
    private val onLink: (ReaderLink) -> Unit,
    private val flippedVerses: MutableState<Set<String>>,
    private val folded: MutableState<Set<Int>>,
    private val foldedAliyot: MutableState<Set<Int>>,
    private val prayerFold: Boolean,
    private val aliyahFold: Boolean,
    private val accent: Long,
    private val stam: FontFamily,
    private val haptics: HapticFeedback,
    private val extendingUp: Boolean,
    private val extendingDown: Boolean,
) : ((LazyListScope) -> Unit) {
    /**
     * The order of calls here is the top-to-bottom order of the rows, so the two edge loaders
     * bracket everything else.
     */
    override fun invoke(scope: LazyListScope) {
            with(scope) {
                if (extendingUp) item { EdgeLoading() }
                // With no links the row is left out entirely rather than shown empty.
                if (links.isNotEmpty()) item(content = specialLinkItem(links, onLink))
                // Each section becomes one unkeyed item, so rows are identified by position; a
                // section is dispatched on its kind to a header or a verse block.
                itemsIndexed(sections) { i, _ ->
                    when (val s = sections[i]) {
                    is ReaderSection.Section -> SectionHeader(s, hebrew, sizeSp, prayerFold, aliyahFold, accent, stam, foldedAliyot, folded, gematria)
                    is ReaderSection.Lines -> VerseBlock(
                        section = s,
                        hebrew = hebrew,
                        sizeSp = sizeSp,
                        daf = mode == "daf",
                        tikkun = tikkun,
                        stam = stam,
                        onHoldVerse = onHoldVerse,
                        foldedAliyot = foldedAliyot,
                        folded = folded,
                        flippedVerses = flippedVerses,
                        nikkud = nikkud,
                        teamim = teamim,
                        haptics = haptics,
                    )
                }
            }
            // The source footer is always added after the last section.
            item(content = readerSourceFooter(hebrew))
            // The help footer needs both a hold handler and tikkun turned off.
            if (onHoldVerse != null && !tikkun) item(content = readerHelpFooter(hebrew))
            if (mode == "daf") {
                // Credits are derived from the numbers of all chapters, one small text row per
                // returned string; an empty result adds no rows.
                val source = SegmentPortions.creditFor(text.chapters.map { it.number })
                items(source) { c ->
                    Text(
                        text = c,
                        color = Color(0xFFAA9977),
                        fontSize = 11.sp,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
                    )
                }
            }
            // The bottom loading row comes last, after the footers and credits.
            if (extendingDown) item { EdgeLoading() }
            }
    }
}

// Zero-width paragraph that puts a small gap between two lines of different kinds.
private fun spacer(builder: AnnotatedString.Builder, sizeSp: Float) {
    // Line height is half the body size and font size 0.4 of it; at sizeSp 20 that gives a 10sp
    // paragraph holding 8sp text with only a zero-width space in it.
    builder.withStyle(ParagraphStyle(lineHeight = (0.5f * sizeSp).sp)) {
        withStyle(SpanStyle(fontSize = (0.4f * sizeSp).sp)) {
            append("\u200b")
        }
    }
}

// Appends one line as its own paragraph; a spacer goes in first when the line kind differs from the previous one.
internal fun line(
    previous: Ref.ObjectRef<Boolean?>,
    firstSp: Float,
    secondSp: Float,
    builder: AnnotatedString.Builder,
    first: Boolean,
    content: (AnnotatedString.Builder) -> Unit,
) {
    // No spacer before the first line (previous is null) or between lines of the same kind; for
    // first, first, second, only the third line gets one.
    if (previous.element != null && previous.element != first) spacer(builder, secondSp)
    // First-kind lines get 1.5 times firstSp and others 1.75 times secondSp, so at 20sp each the
    // heights are 30sp and 35sp.
    builder.withStyle(
        if (first) ParagraphStyle(lineHeight = (1.5f * firstSp).sp)
        else ParagraphStyle(lineHeight = (secondSp * 1.75f).sp)
    ) {
        content(this)
    }
    // The kind is recorded after appending, so the next call compares against this line.
    previous.element = first
}

// Verse annotation under the given position in the laid-out text, or null when there is none.
internal fun verseAt(layout: MutableState<TextLayoutResult?>, text: AnnotatedString, position: Offset): String? {
    // Before any layout exists nothing can be hit.
    val result = layout.value ?: return null
    // Past a line's end the offset is the line's end, where the next verse begins when a verse ends
    // on that line; the hit stays on the line touched.
    val line = result.getLineForVerticalPosition(position.y)
    // For a line spanning offsets 10 to 20, a tap past its end gives 19; maxOf keeps an empty line
    // from clamping below its own start.
    val offset = result.getOffsetForPosition(position)
        .coerceAtMost(maxOf(result.getLineStart(line), result.getLineEnd(line) - 1))
    // When several annotations match the offset, the first one returned is used.
    return text.getStringAnnotations("verse", offset, offset).firstOrNull()?.item
}
