/*
 * Chooses which zmanim the calendar, widget and notification show: one switch per zman that
 * ZmanimRepository computes, written as the selected_zmanim set.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.DEFAULT_SELECTED_ZMANIM
import com.cyvilin.data.PreferenceKeys
import com.cyvilin.data.ZmanimKeys

@Composable
fun ZmanimSelectionScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val prefs by viewModel.preferences.collectAsState()
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    CompositionLocalProvider(LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (hebrew) "בחירת זמנים" else "Choose zmanim") },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = if (hebrew) "חזרה" else "Back")
                        }
                    },
                )
            },
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                // Every computed zman, in the order the default set lists them.
                DEFAULT_SELECTED_ZMANIM.forEach { key ->
                    val on = key in prefs.selectedZmanim
                    Row(
                        Modifier.fillMaxWidth().toggleable(value = on) { show ->
                            val chosen = if (show) prefs.selectedZmanim + key else prefs.selectedZmanim - key
                            viewModel.edit { update(PreferenceKeys.SELECTED_ZMANIM.name, chosen) }
                        }.padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(if (hebrew) ZmanimKeys.hebrewName(key) else ZmanimKeys.displayName(key), Modifier.weight(1f))
                        Switch(checked = on, onCheckedChange = null)
                    }
                }
            }
        }
    }
}
