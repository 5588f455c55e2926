/*
 * Moves the view model one step back, the same as a right swipe.
 */
package com.cyvilin.ui.calendar

class PrevStep(private val activity: CalendarActivity) : () -> Unit {
    override fun invoke() {
        activity.vm.step(-1)
    }
}
