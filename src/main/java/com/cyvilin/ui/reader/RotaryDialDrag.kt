/*
 * Turns dragging around the dial's centre into whole steps. Each event's angle is compared with
 * lastAngle and the difference builds up in accumulatedAngle. Each 1/stepsPerTurn of a turn moves
 * rotaryValue by one, kept within min..max.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.PI
import kotlin.math.atan2

private class RotaryDialDrag(
    private val pointerScope: PointerInputScope,
    private val lastAngle: MutableState<Float?>,
    private val stepsPerTurn: Float,
    private val min: Int,
    private val max: Int,
    private val accumulatedAngle: MutableState<Float>,
    private val rotaryValue: MutableState<Int>,
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        val centerX = pointerScope.size.width / 2f
        val centerY = pointerScope.size.height / 2f
        val angle = atan2(
            change.position.y - centerY,
            change.position.x - centerX,
        )
        // With no previous angle, as right after a reset, this event only records a baseline.
        lastAngle.value?.let { prev ->
            var delta = angle - prev
            // Wrap the delta into (-PI, PI] so crossing the seam doesn't jump.
            if (delta > PI) delta -= (2 * PI).toFloat()
            if (delta < -PI) delta += (2 * PI).toFloat()
            accumulatedAngle.value += delta
            // With stepsPerTurn 12, 1.1 rad gives 1.1/6.283*12 ≈ 2.1, and toInt truncates toward
            // zero, giving 2 steps.
            val steps = (accumulatedAngle.value / (2 * PI).toFloat() * stepsPerTurn).toInt()
            if (steps != 0) {
                rotaryValue.value = (rotaryValue.value + steps).coerceIn(min, max)
                // Removes only the angle of whole steps taken, keeping about 0.05 rad from that
                // example.
                accumulatedAngle.value -= steps / stepsPerTurn * (2 * PI).toFloat()
            }
        }
        lastAngle.value = angle
        change.consume()
    }
}
