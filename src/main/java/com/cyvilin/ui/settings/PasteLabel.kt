package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver matches a button's content slot, like the other labels.
 */
class PasteLabel(private val he: Boolean) : @Composable androidx.compose.foundation.layout.RowScope.() -> Unit {
    @Composable
    override fun androidx.compose.foundation.layout.RowScope.invoke() {
        Text(importSettingsText(he, "הדבק קוד", "Paste a code"))
    }
}
