/*
 * Displays ShulTimePreview.anchorName for the anchor and language flag as a Text, with its first
 * character uppercased.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyvilin.data.Anchor

@Composable private fun AnchorNameText(a: Anchor, hebrew: Boolean) {
    Text(
        ShulTimePreview.anchorName(a, hebrew).replaceFirstChar { it.uppercase() },
    )
}
