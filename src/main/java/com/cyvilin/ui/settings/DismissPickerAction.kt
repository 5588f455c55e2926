/*
 * Clears the shared showPicker flag, which hides the picker when it is dismissed.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

internal class DismissPickerAction(
    private val showPicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showPicker.value = false
    }
}
