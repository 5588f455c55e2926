/*
 * Moves the view model one step forward, the same as a left swipe.
 */
package com.cyvilin.ui.calendar

class NextStep(private val activity: CalendarActivity) : () -> Unit {
    override fun invoke() {
        activity.vm.step(1)
    }
}
