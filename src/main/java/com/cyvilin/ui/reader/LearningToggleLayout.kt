package com.cyvilin.ui.reader

import kotlin.math.max

/**
 * Decides how the into-learning-mode toggle's labels fit a fixed width. Plain Kotlin (no Compose
 * dependency); the widths it is fed are the rendered text/glyph widths.
 */
object LearningToggleLayout {
    enum class Mode { FULL, STACKED, GLYPH_ONLY }

    /**
     * @param availablePx the total width the toggle may claim.
     * @param labelWidthsPx rendered widths of the full localized labels, in order.
     * @param glyphPx the fixed width that fits any short glyph alone (e.g. "א" / "A") — the floor.
     * @param paddingPx total horizontal padding inside the pill.
     * @param smallLabelWidthsPx rendered widths at the small/stacked font size, in order.
     *   Enables the STACKED tier when non-null; when null, FULL falls back to GLYPH_ONLY.
     */
    fun mode(
        availablePx: Float,
        labelWidthsPx: List<Float>,
        glyphPx: Float,
        paddingPx: Float,
        smallLabelWidthsPx: List<Float>? = null,
    ): Mode {
        val n = labelWidthsPx.size
        // Zero or one label always fits, and this also keeps max() off an empty list.
        if (n <= 1) return Mode.FULL
        val count = n.toFloat()
        // Each slot holds a glyph next to its full label.
        if ((labelWidthsPx.max() + glyphPx) * count + paddingPx <= availablePx) return Mode.FULL
        // A stacked slot is as wide as the glyph or the small label, whichever is wider. E.g. two
        // slots, glyph 20, small max 30, padding 10 need 70px.
        if (smallLabelWidthsPx != null &&
            count * max(glyphPx, smallLabelWidthsPx.max()) + paddingPx <= availablePx
        ) return Mode.STACKED
        return Mode.GLYPH_ONLY
    }
}
