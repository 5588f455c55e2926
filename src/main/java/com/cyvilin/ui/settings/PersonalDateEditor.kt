/*
 * Compose screen that adds or edits one personal date: a name, an occasion, a Gregorian or Hebrew
 * date and a reminder lead time. It reads preferences from the view model, looks up the entry by
 * id, and keeps all input in one saveable form value; each control replaces that value with a
 * copy. Save turns the form into an entry and is disabled while the entry is null, which includes
 * the case where HebrewPickers reports an invalid year. Text and layout direction both follow the
 * app's language setting, and Dropdown is the shared generic menu used for Hebrew day and month.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.HebrewDay
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalDate
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.coroutines.delay

// Reminder lead times in days; null means no reminder.
private val LEAD_OPTIONS: List<Int?> = listOf(null, 0, 1, 3, 7, 14, 30)

// Add/edit screen for a personal date.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonalDateEditor(
    viewModel: SettingsViewModel,
    entryId: String?,
    initialHebrew: HebrewDay?,
    onDone: () -> Unit,
) {
    // Collecting as state recomposes the screen whenever the language or the list of dates
    // changes.
    val prefs by viewModel.preferences.collectAsState()
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    fun t(he: String, en: String) = if (hebrew) he else en
    // The lookup is keyed on entryId and on whether the list is empty, so it runs again when the
    // list goes from empty to filled but not on other changes to a non-empty list.
    val existing: PersonalDate? = remember(entryId, prefs.personalDates.isEmpty()) {
        prefs.personalDates.firstOrNull { it.id == entryId }
    }
    // Only applies when editing an id that cannot be found; a new entry has a null id and skips
    // this branch.
    if (entryId != null && existing == null) {
        // The requested entry isn't there: show a spinner, then leave.
        LaunchedEffect(Unit) {
            // Wait briefly first; if the entry shows up meanwhile, this branch leaves composition.
            delay(1_500)
            onDone()
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Returning before the form state is remembered means that, once the entry appears, the
        // form is first created from it rather than from a blank form.
        return
    }
    // The initial value is computed once: the existing entry's form, or a new form that starts in
    // Hebrew mode exactly when initialHebrew is given.
    var form by rememberSaveable(stateSaver = PersonalDateFormSaver) {
        mutableStateOf(
            existing?.toForm() ?: PersonalDateForm(useHebrew = initialHebrew != null, hebrew = initialHebrew),
        )
    }
    // For a new entry one random UUID is drawn and kept for this composition, so repeated
    // recompositions save under the same id.
    val id = remember { entryId ?: UUID.randomUUID().toString() }
    // Saved so that the flag survives a rotation together with the year text that HebrewPickers
    // keeps.
    var hebrewYearInvalid by rememberSaveable { mutableStateOf(false) }
    // No entry while the Hebrew year field holds an empty or out-of-range value.
    val entry = form.toEntry(id).takeUnless { form.useHebrew && hebrewYearInvalid }
    var showDatePicker by remember { mutableStateOf(false) }

    // Layout direction follows the app's language setting, not the device locale.
    CompositionLocalProvider(
        LocalLayoutDirection provides
            if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) {
        // Cancel only calls onDone. Save is enabled only while entry is non-null; it passes the
        // entry to savePersonalDate and then calls onDone.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(if (entryId == null) t("תאריך חדש", "New date") else t("עריכת תאריך", "Edit date"))
                    },
                    actions = {
                        TextButton(onClick = onDone) { Text(t("ביטול", "Cancel")) }
                        TextButton(
                            onClick = {
                                entry?.let(viewModel::savePersonalDate)
                                onDone()
                            },
                            enabled = entry != null,
                        ) { Text(t("שמירה", "Save")) }
                    },
                )
            },
        ) { padding ->
            Column(
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Like every control below, edits go through copy, so the saveable form state
                // changes and recomposes.
                OutlinedTextField(
                    value = form.name,
                    onValueChange = { form = form.copy(name = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(t("שם", "Name")) },
                    singleLine = true,
                )
                Label(t("סוג", "Occasion"))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per Occasion constant; selection is a plain equality check against
                    // form.occasion.
                    Occasion.entries.forEach { occasion ->
                        FilterChip(
                            selected = form.occasion == occasion,
                            onClick = { form = form.copy(occasion = occasion) },
                            label = { Text(occasion.occasionName(hebrew)) },
                        )
                    }
                }
                Label(t("תאריך", "Date"))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Switching to Gregorian only clears useHebrew, so any Hebrew day already in
                    // the form stays there.
                    FilterChip(
                        selected = !form.useHebrew,
                        onClick = { form = form.copy(useHebrew = false) },
                        label = { Text(t("לועזי", "Gregorian")) },
                    )
                    // Hebrew mode goes through withHebrewMode with today's Hebrew date as the
                    // fallback, evaluated at click time.
                    FilterChip(
                        selected = form.useHebrew,
                        onClick = { form = form.withHebrewMode(true, defaultHebrew()) },
                        label = { Text(t("עברי", "Hebrew")) },
                    )
                }
                if (form.useHebrew) {
                    // When form.hebrew is null the pickers show today's date. The invalid-year
                    // flag blocks Save only while useHebrew is true, so switching back to
                    // Gregorian re-enables it.
                    HebrewPickers(
                        day = form.hebrew ?: defaultHebrew(),
                        hebrew = hebrew,
                        onYearInvalid = { hebrewYearInvalid = it },
                        onChange = { form = form.copy(hebrew = it) },
                    )
                } else {
                    OutlinedButton(onClick = { showDatePicker = true }) {
                        // LocalDate.toString gives the ISO yyyy-MM-dd form.
                        Text(form.gregorian?.toString() ?: t("בחירת תאריך", "Pick a date"))
                    }
                    // An evening event already falls on the next Hebrew day.
                    Row(
                        Modifier.toggleable(form.afterSunset) { form = form.copy(afterSunset = it) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(t("אחרי השקיעה", "After sunset"), Modifier.weight(1f))
                        // onCheckedChange is null because the Row's toggleable handles taps on the
                        // whole row, switch included.
                        Switch(checked = form.afterSunset, onCheckedChange = null)
                    }
                }
                Label(t("תזכורת", "Reminder"))
                // Scrolls horizontally because seven chips may not fit across the screen.
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A null lead matches the "None" chip, so no reminder is a selectable state.
                    LEAD_OPTIONS.forEach { lead ->
                        FilterChip(
                            selected = form.leadDays == lead,
                            onClick = { form = form.copy(leadDays = lead) },
                            label = { Text(lead.leadLabel(hebrew)) },
                        )
                    }
                }
            }
        }

        if (showDatePicker) {
            // The picker works in UTC midnight milliseconds; LocalDate.now() uses the device zone,
            // but converting through UTC both ways keeps the calendar date unchanged.
            val pickerState = rememberDatePickerState(
                initialSelectedDateMillis = (form.gregorian ?: LocalDate.now())
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant().toEpochMilli(),
            )
            DatePickerDialog(
                onDismissRequest = { showDatePicker = false },
                confirmButton = {
                    TextButton(onClick = {
                        pickerState.selectedDateMillis?.let {
                            // A null selection leaves the form as it was; the dialog closes either
                            // way.
                            form = form.copy(gregorian = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate())
                        }
                        showDatePicker = false
                    }) { Text("OK") }
                },
                dismissButton = {
                    TextButton(onClick = { showDatePicker = false }) { Text(t("ביטול", "Cancel")) }
                },
            ) { DatePicker(state = pickerState) }
        }
    }
}

/**
 * Small section heading in the theme's labelLarge style and onSurfaceVariant colour.
 */
@Composable
internal fun Label(text: String) =
    Text(text, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * Converts today's date on the device to Hebrew year, month and day using JewishDate numbering,
 * where Nisan is 1 and Tishrei is 7.
 */
internal fun defaultHebrew(): HebrewDay {
    val jd = JewishDate(LocalDate.now())
    return HebrewDay(jd.jewishYear, jd.jewishMonth, jd.jewishDayOfMonth)
}

internal fun Occasion.occasionName(hebrew: Boolean) = when (this) {
    Occasion.YAHRZEIT -> if (hebrew) "יארצייט" else "Yahrzeit"
    Occasion.BIRTHDAY -> if (hebrew) "יום הולדת" else "Birthday"
    Occasion.WEDDING -> if (hebrew) "נישואיין" else "Wedding"
}

/**
 * Null reads as no reminder and 0 as the same day; any other count is shown with a days suffix,
 * for example 7 gives "7 days".
 */
internal fun Int?.leadLabel(hebrew: Boolean) = when {
    this == null -> if (hebrew) "ללא" else "None"
    this == 0 -> if (hebrew) "באותו יום" else "Same day"
    hebrew -> "$this ימים"
    else -> "$this days"
}

/**
 * Hebrew month numbers in display order, starting with Tishrei. Month 13
 * (Adar II) follows Adar, before Nisan, and only in a leap year.
 */
fun monthsOfYear(year: Int): List<Int> {
    // Leap status is read from Tishrei 1 of the given year, so a leap year yields 13 months and a
    // common year 12.
    val leap = JewishDate(year, JewishDate.TISHREI, 1).isJewishLeapYear
    return listOf(7, 8, 9, 10, 11, 12) + (if (leap) listOf(13) else emptyList()) +
        listOf(1, 2, 3, 4, 5, 6)
}

/**
 * Day and month dropdowns plus a year field; the available days and months
 * depend on the year (month lengths, Adar I/II).
 */
@Composable
private fun HebrewPickers(
    day: HebrewDay,
    hebrew: Boolean,
    onYearInvalid: (Boolean) -> Unit,
    onChange: (HebrewDay) -> Unit,
) {
    // Remembered per language; gershayim punctuation is added to Hebrew numerals.
    val formatter = remember(hebrew) {
        HebrewDateFormatter().apply {
            isHebrewFormat = hebrew
            isUseGershGershayim = true
        }
    }
    val months = monthsOfYear(day.year)
    // A month that is not in this year's list, which can only be Adar II (13) in a common year, is
    // shown as Adar (12).
    val month = if (day.month in months) day.month else JewishDate.ADAR
    // Month length comes from JewishDate, either 29 or 30 days.
    val lastDay = JewishDate(day.year, month, 1).daysInJewishMonth
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the displayed day is clamped to the month length, for example 30 shows as 29 in a
        // 29-day month; the incoming HebrewDay keeps its day until a new pick.
        Dropdown(if (hebrew) "יום" else "Day", minOf(day.day, lastDay).let {
            if (hebrew) formatter.formatHebrewNumber(it) else "$it"
        }, (1..lastDay).toList(), {
            if (hebrew) formatter.formatHebrewNumber(it) else "$it"
        }, Modifier.weight(1f)) { onChange(day.copy(day = it)) }
        // The month name is formatted from day 1 of that month, and the menu takes twice the width
        // of the day menu.
        Dropdown(
            if (hebrew) "חודש" else "Month",
            formatter.formatMonth(JewishDate(day.year, month, 1)),
            months,
            { formatter.formatMonth(JewishDate(day.year, it, 1)) },
            Modifier.weight(2f),
        ) { onChange(day.copy(month = it)) }
    }
    // Keyed on the committed year. While the typed text is invalid, day.year stays the same and
    // the text is kept, also across a rotation, as the invalid flag is. An outside year change
    // resets the text to that year.
    var yearText by rememberSaveable(day.year) { mutableStateOf(day.year.toString()) }
    // Input keeps only digits and at most four of them. A year counts as valid only in 3000..9999;
    // "57a8" becomes "578", which sets the invalid flag and does not call onChange.
    OutlinedTextField(
        value = yearText,
        onValueChange = {
            yearText = it.filter(Char::isDigit).take(4)
            val year = yearText.toIntOrNull()?.takeIf { n -> n in 3000..9999 }
            onYearInvalid(year == null)
            if (year != null) {
                // Moving from a leap year with Adar II selected into a common year turns the month
                // into Adar; the day is left as it is.
                onChange(day.copy(
                    year = year,
                    month = if (day.month == JewishDate.ADAR_II && !JewishDate(year, JewishDate.TISHREI, 1).isJewishLeapYear) JewishDate.ADAR else day.month,
                ))
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = {
            val gematria = yearText.toIntOrNull()?.takeIf { hebrew && it in 3000..9_999 }
                ?.let { " · ${formatter.formatHebrewNumber(it)}" }.orEmpty()
            Text(if (hebrew) "שנה$gematria" else "Year$gematria")
        },
        isError = yearText.toIntOrNull() == null || yearText.toInt() !in 3000..9999,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/**
 * The read-only text field is the menu anchor, and shown is passed in separately so that the
 * caller controls how the current value is displayed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> Dropdown(
    label: String,
    shown: String,
    options: List<T>,
    name: (T) -> String,
    modifier: Modifier,
    onPick: (T) -> Unit,
) {
    // Plain remember, so an open menu closes when the activity is recreated.
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }, modifier = modifier) {
        OutlinedTextField(
            value = shown,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        // Each item shows name(option); a pick calls onPick and then closes the menu.
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(name(option)) },
                    onClick = { onPick(option); open = false },
                )
            }
        }
    }
}
