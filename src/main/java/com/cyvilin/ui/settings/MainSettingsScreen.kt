/*
 * The main settings screen: every option the preference store has an edit for, each shown with its
 * stored value and written through that edit, and the entries to the other settings screens and
 * to the settings file's export and import.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.CityDatabase
import com.cyvilin.data.HavdalahOpinion
import com.cyvilin.data.LearningPick
import com.cyvilin.data.Nusach
import com.cyvilin.data.PreferenceKeys
import com.cyvilin.data.PrayerButton
import com.cyvilin.data.PrefetchNetwork
import com.cyvilin.data.SiddurSection
import com.cyvilin.data.ZmanimTimeFormat

/**
 * Reads the stored preferences from the view model as state and lays out one grouped column of
 * rows, built from a few private helpers (Heading, Choices, Checks, Toggle, Stepper, Entry,
 * CityRow). The helpers hold none of the stored values and only report a tap through their
 * callbacks. The screen's lambdas write each change through viewModel.edit, or through
 * choosePrefetchNetwork for the network choice. A written value reaches the screen again only
 * through the preferences flow, which recomposes the row. Messages from the view model are shown
 * once as a snackbar and then cleared, and the language preference sets both the labels and the
 * layout direction.
 */
@Composable
fun MainSettingsScreen(
    viewModel: SettingsViewModel,
    onOpenZmanim: () -> Unit,
    onOpenPersonalDates: () -> Unit,
    onOpenShulTimes: () -> Unit,
    onOpenShareSettings: () -> Unit,
    onOpenImportSettings: () -> Unit,
    onDetectLocation: () -> Unit,
    onExportSettings: () -> Unit,
    onImportSettings: () -> Unit,
) {
    // Each row is drawn from this collected value, so a row changes only after the store emits the
    // new preferences, not when it is tapped.
    val prefs by viewModel.preferences.collectAsState()
    val message by viewModel.message.collectAsState()
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    // hebrew is derived from prefs, so choosing a language relabels every row on the next
    // recomposition.
    fun t(he: String, en: String) = if (hebrew) he else en
    val snackbar = remember { SnackbarHostState() }
    // A new message cancels a snackbar still showing, because the effect restarts whenever its key
    // changes.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            // Resetting to null changes the key back, so the same text sent again later is a
            // change and is shown again; without it a repeated message would be skipped.
            viewModel.message.value = null
        }
    }

    // In Hebrew the rows, chip rows and stepper buttons are mirrored to run right to left.
    CompositionLocalProvider(LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        Scaffold(
            topBar = { TopAppBar(title = { Text(t("הגדרות", "Settings")) }) },
            snackbarHost = { SnackbarHost(snackbar) },
        ) { padding ->
            // A plain scrolling column, not a lazy list: every option stays composed.
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Heading(t("כללי", "General"))
                // The choice is stored as the enum's name string under the key's name, as is the
                // location below.
                Choices(t("שפה", "Language"), CalendarLanguage.entries, prefs.language, { if (it == CalendarLanguage.HEBREW) "עברית" else "English" }) {
                    viewModel.edit { update(PreferenceKeys.LANGUAGE.name, it.name) }
                }
                Choices(t("מיקום", "Location"), CalendarLocation.entries, prefs.location, { if (it == CalendarLocation.ISRAEL) t("ארץ ישראל", "Israel") else t("חוץ לארץ", "Diaspora") }) {
                    viewModel.edit { update(PreferenceKeys.LOCATION.name, it.name) }
                }
                // Each Toggle row stores its Boolean under the key's name through the generic
                // update.
                Toggle(t("פרשת השבוע", "Parsha"), prefs.showParsha) { viewModel.edit { update(PreferenceKeys.SHOW_PARSHA.name, it) } }
                Toggle(t("פרשה בימי חול", "Parsha on weekdays"), prefs.showParshaWeekdays) { viewModel.edit { update(PreferenceKeys.SHOW_PARSHA_WEEKDAYS.name, it) } }
                Toggle(t("ספירת העומר", "Omer count"), prefs.showOmer) { viewModel.edit { update(PreferenceKeys.SHOW_OMER.name, it) } }
                Toggle(t("תאריך לועזי", "Gregorian date"), prefs.showGregorian) { viewModel.edit { update(PreferenceKeys.SHOW_GREGORIAN.name, it) } }

                Heading(t("עיר וזמנים", "City and zmanim"))
                // A blank stored city shows the "not set" line; a pick writes name, latitude and
                // longitude in one edit.
                CityRow(
                    city = prefs.zmanimManualCity.ifBlank { t("לא נבחרה", "Not set") },
                    hebrew = hebrew,
                    onPick = { c -> viewModel.edit { updateZmanimManualLocation(c.name, c.latitude, c.longitude) } },
                )
                TextButton(onClick = onDetectLocation) { Text(t("איתור העיר הקרובה", "Detect nearest city")) }
                Toggle(t("הצגת זמנים", "Show zmanim"), prefs.showZmanim) { viewModel.edit { update(PreferenceKeys.SHOW_ZMANIM.name, it) } }
                Choices(t("תבנית שעה", "Time format"), ZmanimTimeFormat.entries, prefs.zmanimTimeFormat, { if (it == ZmanimTimeFormat.TWELVE_HOUR) "12h" else "24h" }) {
                    viewModel.edit { update(PreferenceKeys.ZMANIM_TIME_FORMAT.name, it.name) }
                }
                Entry(t("בחירת זמנים", "Choose zmanim"), onOpenZmanim)

                Heading(t("שבת", "Shabbat"))
                // The offset is kept at zero or above; for example, at 0 the minus button gives
                // -1, which coerceIn turns back to 0.
                Stepper(t("הדלקת נרות לפני השקיעה", "Candle lighting before sunset"), prefs.candleLightingOffsetMinutes, t("דק׳", "min"), 1, 0..Int.MAX_VALUE) {
                    viewModel.edit { updateCandleLightingOffset(it) }
                }
                Choices(t("הבדלה", "Havdalah"), HavdalahOpinion.entries, prefs.havdalahOpinion, ::havdalahLabel) {
                    viewModel.edit { updateHavdalahOpinion(it) }
                }
                Toggle(t("באנר שבת", "Shabbat banner"), prefs.showShabbatBanner) { viewModel.edit { updateShowShabbatBanner(it) } }
                Entry(t("זמני בית הכנסת", "Shul times"), onOpenShulTimes)

                Heading(t("תפילה ולימוד", "Prayer and learning"))
                Choices(t("נוסח", "Nusach"), Nusach.entries, prefs.nusach, ::nusachLabel) { viewModel.edit { updateNusach(it) } }
                Toggle(t("כפתורי תפילה", "Prayer buttons"), prefs.prayerButtonsShown) { viewModel.edit { updatePrayerButtonsOn(it) } }
                // A button counts as on when its key is among the stored keys; its label is the
                // key with underscores turned to spaces, so "a_b" reads "a b".
                Checks(t("כפתורים", "Buttons"), PrayerButton.entries, { it.key in prefs.prayerButtons }, { it.key.replace('_', ' ') }) { b, on ->
                    viewModel.edit { updatePrayerButton(on, b.key) }
                }
                Checks(t("סידור", "Siddur sections"), SiddurSection.entries, { it.key in prefs.siddurSections }, { if (hebrew) it.labelHe else it.labelEn }) { s, on ->
                    viewModel.edit { updateSiddurSection(on, s.key) }
                }
                // The new on/off value is ignored here: toggleLearningPick flips the pick's stored
                // membership instead.
                Checks(t("לימוד יומי", "Daily learning"), LearningPick.entries, { it in prefs.learningPicks }, { if (hebrew) it.labelHe else it.labelEn }) { p, _ ->
                    viewModel.edit { toggleLearningPick(p) }
                }
                Toggle(t("תהילים לאלול", "Elul Tehillim"), prefs.showElulTehillim) { viewModel.edit { updateShowElulTehillim(it) } }

                Heading(t("תצוגה", "Display"))
                Toggle(t("קשת השמש", "Celestial arc"), prefs.showCelestialArc) { viewModel.edit { updateShowCelestialArc(it) } }
                // The size is stored as a Float but shown and stepped as an Int, so 17.5 shows as
                // 17 and minus stores 16.0.
                Stepper(t("גודל טקסט", "Reader text size"), prefs.readerTextSizeSp.toInt(), "sp", 1, 14..40) { viewModel.edit { updateReaderTextSize(it.toFloat()) } }
                // Steps of ten kept in 10..100: from 15, minus gives 5, stored as 10; from 100,
                // plus stays 100.
                Stepper(t("שקיפות הקורא", "Reader opacity"), prefs.readerOpacityPercent, "%", 10, 10..100) { viewModel.edit { updateReaderOpacity(it) } }
                Stepper(t("שקיפות הווידג׳ט", "Widget opacity"), prefs.widgetOpacityPercent, "%", 10, 10..100) { viewModel.edit { updateWidgetOpacity(it) } }
                Toggle(t("קישור השקיפויות", "Link the two opacities"), prefs.opacityLinked) { viewModel.edit { updateOpacityLinked(it) } }

                Heading(t("הורדה מראש", "Prefetch"))
                // This choice goes through its own view model method rather than through edit.
                Choices(t("רשת", "Network"), PrefetchNetwork.entries, prefs.prefetchNetwork, { networkLabel(it, hebrew) }) {
                    viewModel.choosePrefetchNetwork(it)
                }
                // Both prefetch counts step by one and never go below zero.
                Stepper(t("ימי תהילים", "Tehillim days"), prefs.prefetchTehillimDays, t("ימים", "days"), 1, 0..Int.MAX_VALUE) { viewModel.edit { updatePrefetchTehillimDays(it) } }
                Stepper(t("שבועות פרשה", "Parsha weeks"), prefs.prefetchParshaWeeks, t("שבועות", "weeks"), 1, 0..Int.MAX_VALUE) { viewModel.edit { updatePrefetchParshaWeeks(it) } }

                Heading(t("תאריכים וגיבוי", "Dates and backup"))
                Entry(t("תאריכים אישיים", "Personal dates"), onOpenPersonalDates)
                Entry(t("שיתוף הגדרות", "Share settings"), onOpenShareSettings)
                Entry(t("קבלת הגדרות משותפות", "Import shared settings"), onOpenImportSettings)
                Entry(t("שמירת קובץ הגדרות", "Export settings file"), onExportSettings)
                Entry(t("שחזור מקובץ הגדרות", "Import settings file"), onImportSettings)
            }
        }
    }
}

/**
 * The when has no else, so each new HavdalahOpinion needs a label here before the code compiles;
 * the same holds for the two label functions below.
 */
private fun havdalahLabel(o: HavdalahOpinion) = when (o) {
    HavdalahOpinion.STANDARD_8_5 -> "8.5°"
    HavdalahOpinion.MINUTES_42 -> "42′"
    HavdalahOpinion.MINUTES_50 -> "50′"
    HavdalahOpinion.MINUTES_72_RT -> "72′ (R. Tam)"
}

private fun nusachLabel(n: Nusach) = when (n) {
    Nusach.ASHKENAZ -> "Ashkenaz"
    Nusach.SEFARD -> "Sefard"
    Nusach.EDOT_HAMIZRACH -> "Edot HaMizrach"
    Nusach.CHABAD -> "Chabad"
}

private fun networkLabel(n: PrefetchNetwork, hebrew: Boolean) = when (n) {
    PrefetchNetwork.OFF -> if (hebrew) "כבוי" else "Off"
    PrefetchNetwork.WIFI -> "Wi-Fi"
    PrefetchNetwork.ANY -> if (hebrew) "כל רשת" else "Any network"
}

@Composable
private fun Heading(text: String) {
    // The divider's top padding adds to the column's 6.dp spacing, which sets each group apart
    // from the one above.
    HorizontalDivider(Modifier.padding(top = 10.dp))
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
}

/** One choice of several, the stored one selected. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> Choices(title: String, options: List<T>, selected: T, label: (T) -> String, onPick: (T) -> Unit) {
    Text(title)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip is selected when its option equals the stored value, so exactly one chip is
        // marked whenever the stored value is among the options.
        options.forEach { FilterChip(selected = it == selected, onClick = { onPick(it) }, label = { Text(label(it)) }) }
    }
}

/** Any number of choices, each switched on or off on its own. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> Checks(title: String, options: List<T>, isOn: (T) -> Boolean, label: (T) -> String, onSet: (T, Boolean) -> Unit) {
    Text(title)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The callback gets the negation of isOn at click time: tapping a chip that is on reports
        // false.
        options.forEach { FilterChip(selected = isOn(it), onClick = { onSet(it, !isOn(it)) }, label = { Text(label(it)) }) }
    }
}

@Composable
private fun Toggle(title: String, on: Boolean, onSet: (Boolean) -> Unit) {
    // The whole row is the one toggle target; the Switch has a null onCheckedChange, so it only
    // draws the state and a tap is never handled twice.
    Row(
        Modifier.fillMaxWidth().toggleable(value = on, onValueChange = onSet).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f))
        Switch(checked = on, onCheckedChange = null)
    }
}

/**
 * A number shown with its unit and stepped by [step] either way, kept within [range]: candle
 * lighting after sunset or a text size the reader's zoom would refuse is no value to store.
 */
@Composable
private fun Stepper(title: String, value: Int, unit: String, step: Int, range: IntRange, onSet: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$title: $value $unit", Modifier.weight(1f))
        // Screen readers get the title with a sign, as the bare minus or plus glyph alone doesn't
        // say which setting it changes.
        TextButton(onClick = { onSet((value - step).coerceIn(range)) }, Modifier.semantics { contentDescription = "$title −" }) { Text("−") }
        TextButton(onClick = { onSet((value + step).coerceIn(range)) }, Modifier.semantics { contentDescription = "$title +" }) { Text("+") }
    }
}

@Composable
private fun Entry(title: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(title) }
}

@Composable
private fun CityRow(city: String, hebrew: Boolean, onPick: (com.cyvilin.data.CityData) -> Unit) {
    // Whether the menu is open lives only in this composition, held by remember, so it is not kept
    // across a recreated activity.
    var open by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text((if (hebrew) "עיר: " else "City: ") + city, Modifier.weight(1f))
        Box {
            TextButton(onClick = { open = true }) { Text(if (hebrew) "בחירה" else "Choose") }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // The menu lists every city in CityDatabase, each named in the screen's language,
                // and closes after a pick.
                CityDatabase.cities.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(if (hebrew) c.getDisplayNameHe() else c.getDisplayName()) },
                        onClick = { onPick(c); open = false },
                    )
                }
            }
        }
    }
}
