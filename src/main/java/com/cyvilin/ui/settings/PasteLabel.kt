/*
 * Row-scoped label text for the paste button, chosen through localized with the he flag.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class PasteLabel(private val he: Boolean) {
    @Composable
    fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        Text(localized(he, "הדבק קוד", "Paste a code"))
    }
}
