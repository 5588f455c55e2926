package com.cyvilin.ui.calendar

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Steps repeatedly while the pointer is held: immediately on press, then after
 * a pause, then at a steady pace. Loops until the pointer is released.
 * Signals handled: null timeout (repeat), an all-up event (stop).
 */
internal suspend fun AwaitPointerEventScope.repeatWhileHeld(onStep: () -> Unit) {
    awaitFirstDown()
    onStep()
    var delayMs = 400L
    while (true) {
        // A null result means no event within delayMs. With no events, steps occur at 0, 400, 480
        // and 560 ms.
        val event = withTimeoutOrNull(delayMs) { awaitPointerEvent() }
        if (event != null) {
            // Any event with a pointer still down restarts the wait without stepping.
            if (event.changes.none { it.pressed }) break
        } else {
            onStep()
            // Only the first repeat waits 400 ms; later repeats use 80 ms.
            delayMs = 80L
        }
    }
}
