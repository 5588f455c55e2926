/*
 * Lowers the shared dial value by one, clamped to min..max, so at min it stays at min.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class RotaryDialDecrement(
    private val min: Int,
    private val max: Int,
    private val rotaryValue: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        rotaryValue.value = (rotaryValue.value - 1).coerceIn(min, max)
    }
}
