/*
 * Receives a calendar choice, month and day, hides the navigator, then asks the view model to jump
 * to that date.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

class JumpToDate(
    private val activity: CalendarActivity,
    private val showNavigator: MutableState<Boolean>
) : (Boolean, Int, Int) -> Unit {
    override fun invoke(hebrew: Boolean, month: Int, day: Int) {
        showNavigator.value = false
        activity.vm.jumpTo(hebrew, month, day)
    }
}
