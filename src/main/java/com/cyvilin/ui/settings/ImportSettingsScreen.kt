/*
 * The import_settings route: ImportTopAppBar over ImportSettingsContent, with the view model's
 * messages (a code that isn't one, a picture without a code, the count applied) in a snackbar.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.cyvilin.data.CalendarLanguage

/**
 * The language for all labels here comes from the collected preferences, so it follows a change
 * made while the screen is open.
 */
@Composable
fun ImportSettingsScreen(
    viewModel: SettingsViewModel,
    onScanCode: () -> Unit,
    onPickImage: () -> Unit,
    onPickFile: () -> Unit,
    onBack: () -> Unit,
) {
    val prefs by viewModel.preferences.collectAsState()
    val he = prefs.language == CalendarLanguage.HEBREW
    val incoming = viewModel.incoming.collectAsState()
    val message by viewModel.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on message, this reruns whenever a new message is set. showSnackbar suspends until the
    // snackbar goes, and only then is the message cleared. Clearing it lets the same text show
    // again later, because it must pass through null to change the key.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            viewModel.message.value = null
        }
    }
    // ImportTopAppBar and ImportSnackbarHost return composables that are called at once inside
    // their slots.
    Scaffold(
        topBar = { ImportTopAppBar(he, viewModel, onBack)() },
        snackbarHost = { ImportSnackbarHost(snackbar)() },
    ) { padding ->
        ImportSettingsContent(padding, onScanCode, onPickImage, onPickFile, incoming, he, LocalContext.current, viewModel)
    }
}
