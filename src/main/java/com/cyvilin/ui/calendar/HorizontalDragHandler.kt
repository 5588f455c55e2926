/*
 * Wires horizontal drag detection to one shared offset: DragBy sums movement, DragEnd turns a
 * swipe past 80 into a step and zeroes it, ResetDrag zeroes it on cancel.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

class HorizontalDragHandler(
    private val activity: CalendarActivity,
    private val drag: MutableState<Float>
) {
    suspend fun PointerInputScope.detectDrags() {
        detectHorizontalDragGestures(
            onDragEnd = DragEnd(activity, drag),
            onDragCancel = ResetDrag(drag),
            onHorizontalDrag = DragBy(drag)
        )
    }
}
