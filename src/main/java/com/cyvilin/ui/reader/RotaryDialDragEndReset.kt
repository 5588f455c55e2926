package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

// Clears the drag-angle tracker when the drag ends.
private class RotaryDialDragEndReset(private val lastAngle: MutableState<Float?>) : Function0<Unit> {
    /**
     * Otherwise the next drag would measure its first delta from the old angle.
     */
    override fun invoke() {
        lastAngle.value = null
    }
}
