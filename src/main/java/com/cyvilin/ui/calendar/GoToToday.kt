/*
 * Click callback that asks the activity's view model for today.
 */
package com.cyvilin.ui.calendar

class GoToToday(private val activity: CalendarActivity) : () -> Unit {
    override fun invoke() {
        activity.vm.today()
    }
}
