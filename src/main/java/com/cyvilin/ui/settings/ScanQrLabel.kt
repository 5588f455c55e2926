/*
 * Row-scoped label text for scanning a QR code, chosen through localized with he.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ScanQrLabel(private val he: Boolean) {
    @Composable
    fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        Text(localized(he, "סרוק קוד QR", "Scan QR code"))
    }
}
