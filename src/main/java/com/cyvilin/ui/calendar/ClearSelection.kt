package com.cyvilin.ui.calendar

/** The inline-card dismiss lambda: clears the selection. */
internal class ClearSelection(
    private val activity: CalendarActivity,
) : () -> Unit {
    override fun invoke() {
        // Selecting null clears the selection.
        activity.vm.select(null)
    }
}
