/*
 * Turns circular drags around the centre of the component into whole steps of a bounded integer
 * value. Each event measures the touch angle, adds the change since the last angle to acc, and
 * turns every full 1/stepsPerTurn of a turn into one step. The rest stays in acc for the next
 * event.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.math.atan2

internal class RotaryDrag(
    private val scope: PointerInputScope,
    private val lastAngle: MutableState<Float?>,
    private val stepsPerTurn: Float,
    private val minValue: Int,
    private val maxValue: Int,
    private val acc: MutableState<Float>,
    private val value: MutableState<Int>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(ch: PointerInputChange, drag: Offset) {
        val cx = scope.size.width / 2f
        val cy = scope.size.height / 2f
        val ang = atan2(ch.position.y - cy, ch.position.x - cx)
        val la = getRotaryLastAngle(lastAngle)
        if (la != null) {
            // Unwrap the angle delta into (-PI, PI]
            var dt = ang - la
            if (dt > Math.PI) dt -= (2 * Math.PI).toFloat()
            if (dt < -Math.PI) dt += (2 * Math.PI).toFloat()
            setRotaryAcc(acc, getRotaryAcc(acc) + dt)
            // For example, with stepsPerTurn 12 and acc 0.6 rad, 0.6/6.283*12 gives 1.15, which
            // truncates to one step; toInt truncates toward zero, so negative rotation behaves the
            // same way.
            val steps = (getRotaryAcc(acc) / (2 * Math.PI).toFloat() * stepsPerTurn).toInt()
            if (steps != 0) {
                setRotaryValue(value, (getRotaryValue(value) + steps).coerceIn(minValue, maxValue))
                // Taking off 2π/12 (about 0.524) leaves about 0.076; the consumed steps come off
                // even when the value is clamped at a bound.
                setRotaryAcc(acc, getRotaryAcc(acc) - steps / stepsPerTurn * (2 * Math.PI).toFloat())
            }
        }
        // The angle is saved on every event, including the first, and consuming the change keeps
        // other handlers from seeing it.
        setRotaryLastAngle(lastAngle, ang); ch.consume()
    }
}
