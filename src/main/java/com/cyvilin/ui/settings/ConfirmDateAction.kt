/*
 * Handles the OK click by storing the picker's selected day in the form as a LocalDate, then
 * closing the picker either way.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmDateAction(
    private val state: DatePickerState,
    private val form: MutableState<PersonalDateForm>,
    private val showPicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The picker reports the chosen day as milliseconds at UTC midnight.
        val utcMillis = state.selectedDateMillis
        // No selection leaves the form's previous date unchanged.
        if (utcMillis != null) {
            // UTC conversion preserves the day: 86400000 ms gives 1970-01-02 regardless of the
            // device zone.
            form.value = form.value.copy(
                gregorian = Instant.ofEpochMilli(utcMillis).atZone(ZoneOffset.UTC).toLocalDate(),
            )
        }
        showPicker.value = false
    }
}
