/*
 * Draws a pill-shaped segmented selector with one equal-width segment per pick, and picks a layout
 * mode from how much width is available. Each label is measured at 14sp and at the stacked size,
 * and that is passed with the available width, the glyph size and the fixed padding to
 * LearningToggleLayout.mode. The resulting mode applies to every segment. STACKED puts the glyph
 * above a small label, FULL puts the glyph beside a 14sp label, and any other mode shows the glyph
 * alone. Selection comes from the caller and is reported back through onSelect.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyvilin.data.LearningPick

/**
 * Used both to measure the stacked label widths and to draw the stacked text, so the measurement
 * and the rendering stay in step.
 */
private const val STACKED_LABEL_SP = 10f
/**
 * Counted twice per segment in the fixed width and also applied as each segment's horizontal
 * padding; changing it affects both.
 */
private val SEGMENT_SIDE = 4.dp
private val GLYPH_GAP = 6.dp

/** Segmented toggle for choosing a learning pick; each segment shows a glyph and, when it fits, its label. */
@Composable
fun LearningToggle(
    picks: List<LearningPick>,
    selected: LearningPick?,
    hebrew: Boolean,
    onSelect: (LearningPick) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no picks nothing is drawn. This also keeps the (picks.size - 1) gap term below from
    // going negative.
    if (picks.isEmpty()) return
    // Segments run right-to-left for Hebrew, left-to-right otherwise.
    val layout = if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr
    // Under Rtl the Row places the first pick at the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides layout) {
    // A 50 percent corner radius turns both the outer bar and the active segment into pills.
    val shape = RoundedCornerShape(50)
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val textStyle = LocalTextStyle.current
    // The constraints seen inside already exclude the 8.dp horizontal padding on each side, so
    // maxWidth is the bar's usable width in pixels.
    BoxWithConstraints(modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        // Stays index-aligned with picks, so each measured width matches its segment.
        val labels = picks.map { if (hebrew) it.labelHe else it.labelEn }
        val segPadding = SEGMENT_SIDE
        val glyphFull = 24.dp
        val gap = GLYPH_GAP
        val stackedWords = labelWidths(labels, measurer, textStyle, STACKED_LABEL_SP)
        // Horizontal space that isn't glyph or label: a 6.dp inset, the 2.dp gaps
        // between segments, and each segment's side padding and glyph gap.
        val fixed = with(density) {
            (6.dp + 2.dp * (picks.size - 1) + (segPadding * 2 + gap) * picks.size).toPx()
        }
        // All widths are passed in pixels. The 14sp widths are for the FULL layout and
        // stackedWords for the STACKED one. For example, with three picks the fixed width is 6 +
        // 2*2 + (4*2 + 6)*3 = 52.dp.
        val mode = LearningToggleLayout.mode(
        constraints.maxWidth.toFloat(),
        labelWidths(labels, measurer, textStyle, 14f),
        with(density) { glyphFull.toPx() },
        fixed,
        stackedWords,
        )
        // The 2.dp spacedBy matches the 2.dp between-segment gaps counted in the fixed width. Top
        // alignment lines up the stacked columns.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Color.White.copy(alpha = 0.12f))
                .border(1.dp, Color.White.copy(alpha = 0.3f), shape)
                .padding(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every segment gets weight 1f, so all segments are the same width whatever their
            // label length.
            for (m in picks) {
                // A null selected matches no pick, so no segment shows as active.
                val active = m == selected
                val tint = Color.White.copy(alpha = if (active) 0.95f else 0.5f)
                val label = if (hebrew) m.labelHe else m.labelEn
                // With indication = null, taps show no ripple; the gold background and border are
                // the only selection feedback.
                val segmentModifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(50))
                    .background(if (active) ACTIVE_GOLD.copy(alpha = 0.2f) else Color.Transparent)
                    .then(if (active) Modifier.border(1.dp, ACTIVE_GOLD.copy(alpha = 0.6f), RoundedCornerShape(50)) else Modifier)
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onSelect(m) }
                    .semantics {
                        // The Tab role and the selected flag let accessibility services announce
                        // which segment is chosen; the description always uses the English label.
                        role = Role.Tab
                        this.selected = active
                        contentDescription = m.labelEn
                    }
                if (mode == LearningToggleLayout.Mode.STACKED) {
                    // Too narrow for glyph AND label at the large text size:
                    // glyph alone on top, the small mode name beneath.
                    Column(
                        segmentModifier.padding(horizontal = segPadding, vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The glyph is 22.dp here against 24.dp in the row layouts, which saves
                        // height for the label below it.
                        LearningGlyph(m, tint, Modifier.size(22.dp))
                        // softWrap = false with Clip cuts a label that is too long at the segment
                        // edge instead of wrapping or adding an ellipsis.
                        Text(
                            label,
                            color = if (active) Color.White else tint,
                            fontSize = STACKED_LABEL_SP.sp,
                            lineHeight = 12.sp,
                            overflow = TextOverflow.Clip,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                } else {
                    // Glyph in a row, followed by the label in FULL mode.
                    Row(
                        segmentModifier.padding(horizontal = segPadding, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The glyph is drawn in every non-stacked mode; only FULL adds the gap and
                        // label after it.
                        LearningGlyph(m, tint, Modifier.size(glyphFull))
                        if (mode == LearningToggleLayout.Mode.FULL) {
                            Spacer(Modifier.width(gap))
                            Text(
                                label,
                                color = if (active) Color.White else tint,
                                fontSize = 14.sp,
                                overflow = TextOverflow.Clip,
                                softWrap = false,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
    }
}

/** Measures each label's single-line width at the given font size. */
private fun labelWidths(
    labels: List<String>,
    measurer: TextMeasurer,
    textStyle: TextStyle,
    fontSizeSp: Float,
): List<Float> = labels.map { label ->
    measurer.measure(label, textStyle.copy(fontSize = fontSizeSp.sp), maxLines = 1).size.width.toFloat()
}
