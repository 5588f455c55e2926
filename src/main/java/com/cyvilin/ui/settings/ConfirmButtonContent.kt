/*
 * Renders the picker's OK button; a click runs ConfirmDateAction, which copies the selected day
 * into the form and then hides the picker.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmButtonContent(
    private val state: DatePickerState,
    private val form: MutableState<PersonalDateForm>,
    private val showPicker: MutableState<Boolean>
) {
    @Composable
    fun invoke() {
        TextButton(
            onClick = remember(state, form) {
                ConfirmDateAction(state, form, showPicker)
            },
            content = { Text("OK") },
        )
    }
}
