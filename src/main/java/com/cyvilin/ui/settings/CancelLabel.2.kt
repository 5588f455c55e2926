package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CancelLabel(
    private val hebrew: Boolean,
) : @Composable RowScope.() -> Unit {
    /**
     * This fits RowScope content slots. The scope parameter is never used.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (hebrew) "ביטול" else "Cancel")
    }
}
