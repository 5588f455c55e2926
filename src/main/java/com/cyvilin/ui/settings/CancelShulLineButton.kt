/*
 * Renders a text button that sets the shared toDelete state to null and removes nothing.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyvilin.data.ShulLine

@Composable
internal fun CancelShulLineButton(
    toDelete: MutableState<ShulLine?>,
    hebrew: Boolean,
) {
    // The label comes from localized, chosen with the hebrew flag.
    TextButton(onClick = { toDelete.value = null }) { Text(localized(hebrew, "ביטול", "Cancel")) }
}
