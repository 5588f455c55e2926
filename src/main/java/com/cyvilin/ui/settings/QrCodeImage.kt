/*
 * Draws a ready Bitmap of the settings as a Compose image within a column, with a content
 * description in the language picked by isHebrew.
 */
package com.cyvilin.ui.settings

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

/**
 * The settings shown as a square QR code image.
 */
private class QrCodeImage(private val bitmap: Bitmap, private val isHebrew: Boolean) {
    @Composable
    private fun ColumnScope.Image() {
        // Modifier order sets the size: the image fills the column width, padding removes 8 dp per
        // side, and aspectRatio then makes the height match the inner width. For example, a 320 dp
        // column gives a 304 dp square image.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = localized(isHebrew, "קוד QR של ההגדרות", "QR code of the settings"),
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
                .aspectRatio(1f),
        )
    }
}
