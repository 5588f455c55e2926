/*
 * Fills the dialog body with a DatePicker bound to the given state, from which ConfirmDateAction
 * later reads the chosen day; the column scope is unused.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal class PickerDialogContent(
    private val state: DatePickerState
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        DatePicker(
            state = state,
        )
    }
}
