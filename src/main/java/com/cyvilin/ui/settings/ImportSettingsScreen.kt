/*
 * The import_settings route. For now only its frame (title and back): the body,
 * ImportSettingsContent with its scan, picture, file and paste actions, joins with the sharing
 * issue, which replaces this file's body without touching SettingsActivity.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.cyvilin.data.CalendarLanguage

@Suppress("UNUSED_PARAMETER")
@Composable
fun ImportSettingsScreen(
    viewModel: SettingsViewModel,
    onScanCode: () -> Unit,
    onPickImage: () -> Unit,
    onPickFile: () -> Unit,
    onBack: () -> Unit,
) {
    RouteFrame(viewModel, "קבלת הגדרות", "Import settings", onBack)
}

/** A route's title bar with its back arrow, in the app's language. */
@Composable
internal fun RouteFrame(viewModel: SettingsViewModel, he: String, en: String, onBack: () -> Unit) {
    val prefs by viewModel.preferences.collectAsState()
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (hebrew) he else en) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = if (hebrew) "חזרה" else "Back")
                    }
                },
            )
        },
    ) { padding -> Text("", Modifier.padding(padding)) }
}
