/*
 * Accumulates drag left unconsumed at a list edge and reports one trigger per gesture: 1 past the
 * bottom, -1 past the top, until release() re-arms it.
 */
package com.cyvilin.ui.reader

import kotlin.math.sign

class EdgePull(
    private val thresholdPx: Float,
    private val upThresholdPx: Float = thresholdPx,
) {
    private var pull = 0f
    private var armed = true

    fun onDrag(consumedY: Float, availableY: Float, atTop: Boolean, atBottom: Boolean): Int {
        if (consumedY != 0f) { pull = 0f; return 0 }
        if (availableY == 0f) return 0
        // Reversing direction discards the opposite-signed pull and starts again.
        if (pull != 0f && sign(availableY) != sign(pull)) pull = 0f
        pull += availableY
        val fired = when {
            pull <= -thresholdPx && atBottom -> 1
            pull >= upThresholdPx && atTop -> -1
            else -> 0
        }
        if (fired == 0) return 0
        pull = 0f
        // Pull still resets while disarmed, so later crossings in the same gesture return 0.
        if (!armed) return 0
        armed = false
        return fired
    }

    fun release() { pull = 0f; armed = true }
}
