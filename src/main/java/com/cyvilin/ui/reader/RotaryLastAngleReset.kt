/*
 * Runs at drag start with the touch offset, so the first drag event has no earlier angle.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Resets the gesture angle-tracking baseline */
internal class RotaryLastAngleReset(private val lastAngle: MutableState<Float?>) : (Offset) -> Unit {
    override fun invoke(o: Offset) { setRotaryLastAngle(lastAngle, null) }
}
