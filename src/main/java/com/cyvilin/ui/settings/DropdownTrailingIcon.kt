/*
 * Draws the exposed-dropdown trailing icon, with its expanded look taken from isOpen on the given
 * state.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun DropdownTrailingIcon(openState: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isOpen(openState))
}
