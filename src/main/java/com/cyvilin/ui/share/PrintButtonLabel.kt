/*
 * Draws the print button's caption as bold white text, picking the Hebrew or English word by the
 * appHebrew flag.
 */
package com.cyvilin.ui.share

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class PrintButtonLabel(val appHebrew: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            localized(appHebrew, "הדפסה", "Print"),
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }
}
