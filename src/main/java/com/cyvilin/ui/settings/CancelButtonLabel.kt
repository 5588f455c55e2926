/*
 * Button label text picked by localized from the he flag and Hebrew and English cancel strings.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CancelButtonLabel(private val he: Boolean) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(text = localized(he, "ביטול", "Cancel"))
    }
}
