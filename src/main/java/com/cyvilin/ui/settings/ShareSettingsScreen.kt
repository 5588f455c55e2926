/*
 * The share_settings route. For now only its frame (title and back): the body,
 * ShareSettingsScreenContent with its top bar and parts column, joins with the sharing issue,
 * which replaces this file's body without touching SettingsActivity.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun ShareSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    RouteFrame(viewModel, "שיתוף הגדרות", "Share settings", onBack)
}
