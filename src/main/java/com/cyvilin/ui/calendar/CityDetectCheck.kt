package com.cyvilin.ui.calendar

import androidx.compose.runtime.State

/** Starts city detection only when setup is not yet done, location is done, no city is known
 *  and detection is not already in progress (IDLE). */
internal class CityDetectCheck(
    private val location: SetupItem,
    private val hasCity: Boolean,
    private val activity: CalendarActivity,
    private val setupDone: State<Boolean?>,
    private val cityDetect: State<CalendarViewModel.CityDetect>,
) {
    fun run() {
        // The IDLE check stops a repeat detectCity while a detection is in progress. Once a city
        // is known, detection is never started.
        if (setupDone.value == false && location == SetupItem.DONE && !hasCity
            && cityDetect.value == CalendarViewModel.CityDetect.IDLE) activity.vm.detectCity()
    }
}
