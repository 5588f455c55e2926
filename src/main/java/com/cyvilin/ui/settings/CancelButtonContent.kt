/*
 * Renders a text button whose click sets the shared showPicker flag to false, labelled by
 * CancelLabel.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CancelButtonContent(
    private val showPicker: MutableState<Boolean>,
    private val hebrew: Boolean
) {
    @Composable
    fun invoke() {
        TextButton(
            onClick = remember {
                CancelPickerAction(showPicker)
            },
            content = {
                CancelLabel(hebrew).invoke(this)
            },
        )
    }
}
