/*
 * Renders the confirming button, which asks the view model to delete a line by its id and then
 * clears toDelete.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyvilin.data.ShulLine

@Composable
internal fun DeleteShulLineButton(
    viewModel: SettingsViewModel,
    line: ShulLine,
    toDelete: MutableState<ShulLine?>,
    hebrew: Boolean,
) {
    // Clearing toDelete after the delete call closes the confirmation. Only the id reaches the
    // view model.
    TextButton(onClick = { viewModel.deleteShulLine(line.id); toDelete.value = null }) {
        Text(localized(hebrew, "מחיקה", "Delete"))
    }
}
