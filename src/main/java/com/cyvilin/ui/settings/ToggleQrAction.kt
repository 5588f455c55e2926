package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Shows the QR code for the current settings, or hides it again.
 */
private class ToggleQrAction(private val showQr: MutableState<Boolean>) : () -> Unit {
    /**
     * Writing the state recomposes every composable that reads showQr.
     */
    override fun invoke() {
        showQr.value = !showQr.value
    }
}
