/*
 * Clears lastAngle and ignores the offset, so RotaryDialDrag's next event only records a baseline
 * angle.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class RotaryDialOffsetReset(private val lastAngle: MutableState<Float?>) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        lastAngle.value = null
    }
}
