package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Pinch-zoom action: multiply the text size by [zoom], clamped to 14..40. */
internal class TextZoomAction(private val textSize: MutableState<Float>) : (Float) -> Unit {
    override fun invoke(zoom: Float) {
        // Example: size 30 at zoom 1.5 gives 45, clamped to 40.
        textSize.value = (textSize.value * zoom).coerceIn(14f, 40f)
    }
}
