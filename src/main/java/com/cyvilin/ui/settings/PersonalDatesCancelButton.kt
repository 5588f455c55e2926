/*
 * Renders a Hebrew or English Cancel text button that drops the pending deletion without deleting
 * anything.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyvilin.data.PersonalDate

internal class PersonalDatesCancelButton(
    private val toDelete: MutableState<PersonalDate?>,
    private val hebrew: Boolean,
) {
    @Composable
    operator fun invoke() {
        // remember keeps one lambda instance across recompositions; it clears toDelete only and
        // leaves the entry untouched.
        val onDismiss: () -> Unit = remember { { toDelete.value = null } }
        TextButton(onClick = onDismiss) { Text(if (hebrew) "ביטול" else "Cancel") }
    }
}
