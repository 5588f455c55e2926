/*
 * Adds each horizontal drag delta to shared drag state, which DragEnd later reads and ResetDrag
 * clears.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

class DragBy(private val drag: MutableState<Float>) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        drag.value = drag.value + dragAmount
    }
}
