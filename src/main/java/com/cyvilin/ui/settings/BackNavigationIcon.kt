/*
 * Wraps BackIcon in an IconButton whose click runs ClearAndBack, so viewModel.clearIncoming is
 * called before onBack on every tap.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class BackNavigationIcon(
    private val viewModel: SettingsViewModel,
    private val onBack: () -> Unit,
    private val he: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = ClearAndBack(viewModel, onBack),
            content = { BackIcon(he)() },
        )
    }
}
