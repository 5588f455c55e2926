package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

class DragEnd(
    private val activity: CalendarActivity,
    private val drag: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        // A swipe left goes forward, a swipe right goes back
        if (drag.value < -80f) activity.vm.step(1) else if (drag.value > 80f) activity.vm.step(-1)
        // Always reset, so drags under 80 px never add up across gestures.
        drag.value = 0f
    }
}
