/*
 * Draws a gold row label reading "Edit shul times" in Hebrew or English, chosen by appHebrew,
 * followed by a chevron.
 */
package com.cyvilin.ui.share

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class EditShulTimesLabel(val appHebrew: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(localized(appHebrew, "עריכת זמני בית הכנסת", "Edit shul times") + "  ›", color = GOLD)
    }
}
