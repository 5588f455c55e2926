/*
 * Runs on the Initial pass, so it sees and consumes pinches before child handlers get the events,
 * while one-finger events pass on untouched.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Reports pinch zoom factors while two or more pointers are pressed, until all are released. */
internal suspend fun AwaitPointerEventScope.detectTikkunZoom(onZoom: (Float) -> Unit) {
    // Starts even if the down was already consumed.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val pressed = event.changes.count { it.pressed }
        if (pressed >= 2) {
            val zoom = event.calculateZoom()
            // calculateZoom compares finger spread between events, so two fingers moving in
            // parallel give 1 and nothing is reported.
            if (zoom != 1f) onZoom(zoom)
            event.changes.forEach { it.consume() }
        }
    } while (event.changes.any { it.pressed })
}
