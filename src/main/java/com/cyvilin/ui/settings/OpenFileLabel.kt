/*
 * Row-scoped label text for opening a settings file, chosen through localized with the he flag.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class OpenFileLabel(private val he: Boolean) {
    @Composable
    fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        Text(localized(he, "פתח קובץ הגדרות", "Open a settings file"))
    }
}
