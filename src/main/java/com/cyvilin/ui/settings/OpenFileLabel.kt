package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver lets this class be passed directly as button content.
 */
class OpenFileLabel(private val he: Boolean) : @Composable androidx.compose.foundation.layout.RowScope.() -> Unit {
    @Composable
    override fun androidx.compose.foundation.layout.RowScope.invoke() {
        Text(importSettingsText(he, "פתח קובץ הגדרות", "Open a settings file"))
    }
}
