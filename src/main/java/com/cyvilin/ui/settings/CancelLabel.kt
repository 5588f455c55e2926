/*
 * Shows the cancel button's text by passing the hebrew flag and both language variants to
 * localizedText; the row scope goes unused.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CancelLabel(
    private val hebrew: Boolean
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        Text(localizedText(hebrew, "\u05d1\u05d9\u05d8\u05d5\u05dc", "Cancel"))
    }
}
