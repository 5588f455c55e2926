/*
 * Builds a TopAppBar whose title slot is TopBarTitle and whose navigation slot is
 * BackNavigationIcon. Each is constructed and invoked inside its slot lambda on every
 * recomposition.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

class ImportTopAppBar(
    private val he: Boolean,
    private val viewModel: SettingsViewModel,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TopAppBar(
            title = { TopBarTitle(he)() },
            navigationIcon = { BackNavigationIcon(viewModel, onBack, he)() },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
        )
    }
}
