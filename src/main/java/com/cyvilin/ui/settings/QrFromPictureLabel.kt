/*
 * Row-scoped label text about a QR code from a picture, chosen through localized with the he flag.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class QrFromPictureLabel(private val he: Boolean) {
    @Composable
    fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        Text(localized(he, "קוד QR מתמונה", "QR code from a picture"))
    }
}
