/*
 * Clears the shared pending-deletion state by setting it to null when invoked.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState
import com.cyvilin.data.PersonalDate

internal class ClearToDeleteAction(private val toDelete: MutableState<PersonalDate?>) {
    operator fun invoke() {
        toDelete.value = null
    }
}
