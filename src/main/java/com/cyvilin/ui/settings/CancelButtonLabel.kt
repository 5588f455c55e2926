package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CancelButtonLabel(private val he: Boolean) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // pickText takes the Hebrew label first and the English second, choosing by he.
        Text(text = pickText(he, "ביטול", "Cancel"))
    }
}
