/*
 * Click callback that switches the view model's display mode.
 */
package com.cyvilin.ui.calendar

class ToggleMode(private val activity: CalendarActivity) : () -> Unit {
    override fun invoke() {
        activity.vm.toggleMode()
    }
}
