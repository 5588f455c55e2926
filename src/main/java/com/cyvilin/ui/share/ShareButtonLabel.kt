package com.cyvilin.ui.share

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** The bold "Share"/"שיתוף" label on the share card sheet's button. */
internal class ShareButtonLabel(private val appHebrew: Boolean) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The label's language follows appHebrew, not the card's own hebrew option.
        Text(
            localized(appHebrew, he = "שיתוף", en = "Share"),
            fontWeight = FontWeight.Bold,
        )
    }
}
