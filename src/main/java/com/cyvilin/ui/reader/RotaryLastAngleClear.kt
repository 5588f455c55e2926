/*
 * Runs when a drag ends and forgets the last angle.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Clears gesture angle-tracking */
internal class RotaryLastAngleClear(private val lastAngle: MutableState<Float?>) : () -> Unit {
    override fun invoke() { setRotaryLastAngle(lastAngle, null) }
}
