/*
 * Renders the send-as-file button's label, chosen by the stored isHebrew flag, inside a RowScope
 * composable.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SendFileLabel(private val isHebrew: Boolean) {
    @Composable
    private fun RowScope.Button() {
        Text(localized(isHebrew, "שלח כקובץ", "Send as a file"))
    }
}
