package com.cyvilin.ui.calendar

/** Handler returning the calendar to today. */
private class TodayAction(
    private val onToday: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // No state changes here; everything happens in onToday.
        onToday()
    }
}
