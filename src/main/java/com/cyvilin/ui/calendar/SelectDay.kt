/*
 * Holds one day cell so that tapping it selects that cell's date in the view model.
 */
package com.cyvilin.ui.calendar

import com.cyvilin.data.DayCell

class SelectDay(private val activity: CalendarActivity, private val cell: DayCell) : () -> Unit {
    override fun invoke() {
        activity.vm.select(cell.date)
    }
}
