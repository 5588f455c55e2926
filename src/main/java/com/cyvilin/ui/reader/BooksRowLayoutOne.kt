/*
 * Maps a subtitle text size in pixels to the sum of the per-label widths that needWidths returns
 * for the held labels, measurer and padding.
 */
package com.cyvilin.ui.reader

import androidx.compose.ui.text.TextMeasurer

private class BooksRowLayoutOne(
    private val labels: List<String>,
    private val measurer: TextMeasurer,
    private val padPx: Float,
) : (Float) -> Float {
    override operator fun invoke(subTextPx: Float): Float =
        needWidths(labels, measurer, padPx, subTextPx).sum()
}
