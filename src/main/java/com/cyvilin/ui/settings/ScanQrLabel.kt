package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver matches the content slot of Material3 buttons, so this can be passed directly.
 */
class ScanQrLabel(private val he: Boolean) : @Composable androidx.compose.foundation.layout.RowScope.() -> Unit {
    @Composable
    override fun androidx.compose.foundation.layout.RowScope.invoke() {
        Text(importSettingsText(he, "סרוק קוד QR", "Scan QR code"))
    }
}
