package com.cyvilin.ui.calendar

import androidx.compose.runtime.State

/** Finishes setup once it is not yet done, notifications and location are done, a city is known,
 *  city detection is idle and neither prompt is still marked as asked. */
internal class SetupFinishCheck(
    private val notif: SetupItem,
    private val location: SetupItem,
    private val hasCity: Boolean,
    private val activity: CalendarActivity,
    private val setupDone: State<Boolean?>,
    private val cityDetect: State<CalendarViewModel.CityDetect>,
) {
    fun run() {
        // Both State values are read at call time. Setup finishes only while detection is IDLE. It
        // also waits until neither prompt is still marked as asked.
        if (setupDone.value == false && notif == SetupItem.DONE && location == SetupItem.DONE && hasCity
            && cityDetect.value == CalendarViewModel.CityDetect.IDLE
            && !activity.notifAsked && !activity.locationAsked) activity.vm.finishSetup()
    }
}
