/*
 * Renders the Delete text button, labelled in Hebrew or English, that carries out the deletion of
 * one pending entry.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyvilin.data.PersonalDate

internal class PersonalDatesDeleteButton(
    private val viewModel: SettingsViewModel,
    private val entry: PersonalDate,
    private val toDelete: MutableState<PersonalDate?>,
    private val hebrew: Boolean,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            viewModel.deletePersonalDate(entry.id)
            toDelete.value = null
        }) { Text(if (hebrew) "מחיקה" else "Delete") }
    }
}
