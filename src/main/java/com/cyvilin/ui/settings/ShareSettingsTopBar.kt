/*
 * Shows the share-settings top app bar on the theme's surface color, with a title and a back
 * button whose texts follow the he flag.
 */
package com.cyvilin.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

internal class ShareSettingsTopBar(
    private val he: Boolean,
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { Text(localized(he, "שיתוף הגדרות", "Share settings")) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips direction in a right-to-left layout, such as
                    // one showing Hebrew text; tapping the enclosing button calls onBack directly.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = localized(he, "חזרה", "Back"),
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
        )
    }
}
