/*
 * Click handler that hides the date picker by clearing the shared showPicker flag.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

internal class CancelPickerAction(
    private val showPicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showPicker.value = false
    }
}
