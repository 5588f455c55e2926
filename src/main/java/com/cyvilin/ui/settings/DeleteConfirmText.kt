/*
 * Shows a one-line delete prompt naming the entry, in Hebrew or English.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyvilin.data.PersonalDate

@Composable
internal fun DeleteConfirmText(hebrew: Boolean, entry: PersonalDate) {
    // Only the hebrew flag picks the language; the name is inserted as is.
    val msg = if (hebrew) "למחוק את ${entry.name}?" else "Delete ${entry.name}?"
    Text(msg)
}
