/*
 * Maps a subtitle text size in pixels to whatever rowMax returns for the held labels, measurer,
 * padding and split index, adding no logic of its own.
 */
package com.cyvilin.ui.reader

import androidx.compose.ui.text.TextMeasurer

private class BooksRowLayoutSplit(
    private val labels: List<String>,
    private val measurer: TextMeasurer,
    private val padPx: Float,
    private val split: Int,
) : (Float) -> Float {
    override operator fun invoke(subTextPx: Float): Float =
        rowMax(labels, measurer, padPx, split, subTextPx)
}
