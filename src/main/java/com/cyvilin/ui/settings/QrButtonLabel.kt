/*
 * Renders the QR toggle button's label from a MutableState that is also shared with other code.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class QrButtonLabel(private val showQr: MutableState<Boolean>, private val isHebrew: Boolean) {
    @Composable
    private fun RowScope.Button() {
        // Reading showQr.value during composition means the label flips between hide and show
        // wording whenever that state changes.
        Text(if (showQr.value) localized(isHebrew, "הסתר QR", "Hide QR") else localized(isHebrew, "קוד QR", "QR code"))
    }
}
