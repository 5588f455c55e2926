package com.cyvilin.ui.calendar

import com.cyvilin.data.DayCell

/** The per-cell onClick action: selects the tapped day. */
internal class CalendarCellClick(
    private val activity: CalendarActivity,
    private val cell: DayCell,
) : () -> Unit {
    override fun invoke() {
        // Onboarding state is read when the cell is tapped, not when it was composed.
        if (activity.vm.state.value.onboardingDone) activity.vm.select(cell)
        // (during onboarding, tapping a day does nothing)
    }
}
