package com.cyvilin.ui.reader

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Two-finger pinch zoom for the text reader. Reacts only while two
 * or more fingers are down and consumes only those events, so
 * single-finger scrolling is left to the lists. The gesture ends
 * once every finger has lifted.
 */
internal suspend fun AwaitPointerEventScope.awaitZoomGesture(onZoom: (Float) -> Unit) {
    // The Initial pass sees events before child content does, so pinches are taken before the
    // lists scroll. requireUnconsumed = false lets the gesture start even if a child already
    // consumed the down.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    do {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        // With fewer than two pressed pointers nothing is consumed, and events pass through.
        if (event.changes.isNotEmpty() && event.changes.count { it.pressed } >= 2) {
            val zoom = event.calculateZoom()
            // A zoom factor of exactly 1 is not reported.
            if (zoom != 1f) onZoom(zoom)
            // Consume the multi-finger events so content below does not also react.
            event.changes.forEach { it.consume() }
        }
    } while (event.changes.any { it.pressed })
}
