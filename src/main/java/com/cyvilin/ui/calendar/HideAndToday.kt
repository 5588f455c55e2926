/*
 * Closes the navigator by clearing its shared flag first, then moves the view model to today.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.MutableState

class HideAndToday(
    private val activity: CalendarActivity,
    private val showNavigator: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNavigator.value = false
        activity.vm.today()
    }
}
