/*
 * Two screens for the preference list of shul time lines: a list that shows, previews and deletes
 * lines, and an editor that builds one line from form fields and saves it. Both read
 * `SettingsViewModel.preferences` as state. Both mirror their layout right-to-left when the
 * calendar language is Hebrew, and both pick each label through a local `t(he, en)`. The list
 * passes a line id to `onEdit`, and the editor uses that id to find the line and fill its fields.
 * The editor rebuilds a candidate `ShulLine` on every recomposition and upserts it on Save.
 * Previews ask `ShulTimePreview` for the coming occurrence and show a dash when there is none.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.cyvilin.data.Anchor
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.ShulDay
import com.cyvilin.data.ShulLine
import com.cyvilin.data.UserPreferences

import java.time.LocalDate
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.delay

/**
 * Shul times list. Tapping a line opens the editor, the FAB adds a new one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShulTimesScreen(
    viewModel: SettingsViewModel,
    onAdd: () -> Unit,
    onEdit: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Collecting the flow as state means any preference change, such as a new language or an added
    // or removed line, recomposes the whole screen.
    val prefs by viewModel.preferences.collectAsState()
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    // `hebrew` is recomputed on every recomposition, so changing the language in preferences
    // switches every label on the next frame with no extra wiring.
    fun t(he: String, en: String): String = if (hebrew) he else en
    // `today` is remembered once, so every preview on this screen measures from the same date for
    // as long as the screen stays composed. It does not advance past midnight while the screen is
    // open.
    val today = remember { LocalDate.now() }
    // This holds the line waiting for confirmation. A non-null value shows the dialog at the
    // bottom, and the confirm, cancel and dismiss paths all set it back to null.
    var toDelete by remember { mutableStateOf<ShulLine?>(null) }

    // Providing Rtl for Hebrew mirrors the whole subtree. Start and End, the navigation icon and
    // the order of row children all flip without handling in each widget.
    CompositionLocalProvider(
        LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(t("זמני שול", "Shul times")) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = t("חזרה", "Back"))
                        }
                    },
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = onAdd) {
                    Icon(Icons.Filled.Add, contentDescription = t("הוספה", "Add"))
                }
            },
        ) { padding ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The header is always the first item, so the explanation stays above both the
                // empty hint and the rows.
                item {
                    Text(
                        text = t(
                            "כל השעות הן על ליל / ליום שבת, וניתנות לעריכה.",
                            "Times are for Shabbat eve / day — all editable.",
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    )
                }
                // The empty hint is emitted alongside the `items` call below, and that call adds
                // nothing when the list is empty.
                if (prefs.shulTimes.isEmpty()) {
                    item {
                        Text(
                            text = t("אין זמני שול.\nלחצו + כדי להוסיף.", "No shul times.\nThe + adds one."),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
                        )
                    }
                }
                // Keying rows by `id` keeps each row's composition tied to its line rather than
                // its position, so deleting one line does not shift state onto its neighbour.
                // Duplicate keys in a `LazyColumn` make Compose throw.
                items(prefs.shulTimes, key = { it.id }) { line ->
                    ListItem(
                        modifier = Modifier.clickable { onEdit(line.id) },
                        headlineContent = {
                            Text(line.label.ifBlank { t("(ללא שם)", "(unnamed)") })
                        },
                        supportingContent = {
                            Column {
                                // A fixed time is shown as itself: the chip says only "fixed", and the
                                // preview below needs a city.
                                Text("${dayName(line.day, hebrew)} · ${line.time ?: ShulTimePreview.chip(line, hebrew)}")
                                // The next occurrence is worked out from the remembered `today`,
                                // and `previewText` falls back to a dash when it cannot produce
                                // one.
                                Text(
                                    text = "⏲ " + previewText(line, prefs, today),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        },
                        trailingContent = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The chip marks lines whose `lesson` flag is set.
                                if (line.lesson) SmallChip("§")
                                // Tapping delete only stages the line in `toDelete`. Nothing is
                                // removed until the dialog is confirmed.
                                IconButton(onClick = { toDelete = line }) {
                                    Icon(
                                        Icons.Filled.Delete,
                                        contentDescription = t("מחק", "Delete"),
                                    )
                                }
                            }
                        },
                    )
                }
            }
        }

        // The dialog acts on the line captured when delete was tapped. Confirming removes it by id
        // through the view model, then clears `toDelete` so the dialog closes.
        toDelete?.let { line ->
            AlertDialog(
                onDismissRequest = { toDelete = null },
                title = { Text(t("למחוק את \"${line.label.ifBlank { "הזמנים" }}\"?", "Delete \"${line.label.ifBlank { "this" }}\"?")) },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.removeShulLine(line.id)
                        toDelete = null
                    }) { Text(t("מחק", "Delete")) }
                },
                dismissButton = {
                    TextButton(onClick = { toDelete = null }) {
                        Text(t("ביטול", "Cancel"))
                    }
                },
            )
        }
    }
}

/**
 * The `when` is exhaustive over `ShulDay`, so adding a day value stops this from compiling until
 * it gets a name in both languages.
 */
private fun dayName(day: ShulDay, hebrew: Boolean): String = when (day) {
    ShulDay.EVE -> if (hebrew) "ערב" else "Eve"
    ShulDay.DAY -> if (hebrew) "יום" else "Day"
}

/**
 * This is a two-step lookup: `coming` finds the next occurrence and `format` renders it. A null
 * from either step gives "—", so the screen never shows an empty preview.
 */
private fun previewText(line: ShulLine, prefs: UserPreferences, today: LocalDate): String {
    val next = ShulTimePreview.coming(line, prefs, today) ?: return "—"
    return ShulTimePreview.format(next, prefs) ?: "—"
}

@Composable
private fun SmallChip(text: String) {
    // This small tinted tag is used for the lesson marker in list rows.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}

// ----------------------------------------------------------------- editor

/** Add (lineId == null) or edit an existing shul time line. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShulLineEditor(
    viewModel: SettingsViewModel,
    lineId: String?,
    onDone: () -> Unit,
) {
    // The editor reads the same preference state as the list, so a line saved here shows up there
    // as soon as the flow emits.
    val prefs by viewModel.preferences.collectAsState()
    val hebrew = prefs.language == CalendarLanguage.HEBREW
    fun t(he: String, en: String): String = if (hebrew) he else en

    // `empty` serves only as a key for the lookup below. It lets the lookup run again when
    // preferences finish loading without re-running it on every change to the list.
    val empty = prefs.shulTimes.isEmpty()
    // Looked up again once the list stops (or starts) being empty, e.g. after preferences load.
    val existing = remember(lineId, empty) {
        // While the list stays non-empty, later changes to it reuse the cached result. A line
        // removed elsewhere during editing therefore remains as `existing` here.
        prefs.shulTimes.firstOrNull { it.id == lineId }
    }
    // This handles an id that has not been found, either because preferences are still loading or
    // because the line does not exist. If a load makes the line appear within the delay, this
    // branch leaves composition, its effect is cancelled and `onDone` is never called.
    if (lineId != null && existing == null) {
        // Unknown line: show a spinner briefly, then leave.
        LaunchedEffect(Unit) {
            // Keyed on Unit, the effect starts once when this branch first appears, then closes
            // the editor after 1.5 seconds unless it is cancelled.
            delay(1500)
            onDone()
        }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Returning early means the form state below is created only once the line has been found,
        // so its first values come from the loaded line and not from defaults.
        return
    }
    // A new line draws its UUID once per composition, so repeated saves upsert the same line
    // instead of adding copies. This uses plain `remember`, so a recreated activity draws a fresh
    // id for an unsaved new line.
    val id = remember { lineId ?: UUID.randomUUID().toString() }

    // `rememberSaveable` keeps edits across configuration changes. `existing` seeds the fields
    // only on the first composition, and later changes to the stored line do not overwrite what
    // the user has typed.
    var label by rememberSaveable { mutableStateOf(existing?.label ?: "") }
    var lesson by rememberSaveable { mutableStateOf(existing?.lesson ?: false) }
    var day by rememberSaveable { mutableStateOf(existing?.day ?: ShulDay.EVE) }
    // A line counts as fixed exactly when it has a stored `time` string. Otherwise it is an offset
    // from an anchor.
    var fixedMode by rememberSaveable { mutableStateOf(existing?.time != null) }
    // The stored time is split at the colon, so "19:30" fills hour "19" and minute "30". With no
    // colon, both `substringBefore` and `substringAfter` return the whole string.
    var hourText by rememberSaveable { mutableStateOf(existing?.time?.substringBefore(':') ?: "") }
    var minuteText by rememberSaveable { mutableStateOf(existing?.time?.substringAfter(':') ?: "") }
    var anchor by rememberSaveable { mutableStateOf(existing?.anchor ?: Anchor.SUNSET) }
    // The offset field is seeded from `existing.minutes` only for offset lines. Fixed lines and
    // new lines start at "0".
    var minutes by rememberSaveable { mutableStateOf(if (existing != null && existing.time == null) existing.minutes.toString() else "0") }

    // Text that is not a number, or is out of range, becomes null. For example "24" or "ab" gives
    // null for the hour, while "7" gives 7. A null marks the field as an error and makes the
    // candidate null.
    val hour = hourText.toIntOrNull()?.takeIf { it in 0..23 }
    val minute = minuteText.toIntOrNull()?.takeIf { it in 0..59 }
    // Any integer is accepted as the offset. The sign carries the direction, so "-60" parses to
    // -60.
    val offset = minutes.toIntOrNull()

    // Only the fields of the visible mode are used. A fixed line gets no anchor or minutes, and an
    // offset line gets no time. Text typed in the hidden mode is still kept but is not saved.
    val candidate: ShulLine? =
        if (fixedMode) {
            if (hour != null && minute != null) {
                // Formatting with `Locale.US` gives ASCII digits whatever the device locale, and
                // zero-pads each part, so hour 7 and minute 5 become "07:05".
                ShulLine(id = id, label = label.trim(), day = day, time = String.format(Locale.US, "%02d:%02d", hour, minute), lesson = lesson)
            } else null
        } else {
            if (offset != null) {
                ShulLine(id = id, label = label.trim(), day = day, anchor = anchor, minutes = offset, lesson = lesson)
            } else null
        }
    val today = remember { LocalDate.now() }

    // Saving needs a valid candidate and a label that is not blank. The candidate's label is
    // trimmed, so "  Mincha " is saved as "Mincha".
    val canSave = candidate != null && label.isNotBlank()

    // This mirrors the editor for Hebrew the same way as the list, so the day buttons and anchor
    // buttons also reverse their order.
    CompositionLocalProvider(
        LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (lineId == null) t("הוספת זמני שול", "Add shul times") else t("עריכת זמני שול", "Edit shul times")) },
                    navigationIcon = {
                        IconButton(onClick = onDone) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = t("חזרה", "Back"))
                        }
                    },
                    actions = {
                        if (lineId != null) {
                            // Deleting from the editor removes the line at once with no
                            // confirmation dialog, then leaves the screen. This button appears
                            // only when editing an existing line.
                            IconButton(onClick = {
                                viewModel.removeShulLine(lineId)
                                onDone()
                            }) {
                                Icon(Icons.Filled.Delete, contentDescription = t("מחק", "Delete"))
                            }
                        }
                        TextButton(enabled = canSave, onClick = {
                            viewModel.upsertShulLine(candidate!!)
                            onDone()
                        }) { Text(t("שמירה", "Save")) }
                    },
                )
            },
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                // Start is the right edge in Hebrew, whose layout is right-to-left.
                horizontalAlignment = Alignment.Start,
            ) {
                // The error state uses the same blank check as `canSave`, so a red label field
                // always matches a disabled Save button.
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    singleLine = true,
                    label = { Text(t("תווית", "Label")) },
                    isError = label.isBlank(),
                    modifier = Modifier.fillMaxWidth(),
                )

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(t("יום", "Day"))
                    // There is one button per `ShulDay` value in declaration order, each taking an
                    // equal share of the row's width.
                    val options = ShulDay.values().asList()
                    Row(Modifier.fillMaxWidth()) {
                        // The selected day gets filled button colors and the others get tonal
                        // colors. Picking a day also replaces the anchor through `anchorFor`, so
                        // the current anchor cannot stay one the new day lacks.
                        options.forEach { option ->
                            FilledTonalButton(
                                // The anchor follows to one the new day can hold.
                                onClick = { day = option; anchor = ShulTimePreview.anchorFor(option, anchor) },
                                colors = if (day == option) ButtonDefaults.buttonColors() else ButtonDefaults.filledTonalButtonColors(),
                                modifier = Modifier.weight(1f).padding(horizontal = 2.dp),
                            ) { Text(dayName(option, hebrew)) }
                        }
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Toggling the mode leaves the text in both modes untouched, so switching back
                    // restores what was typed before.
                    Switch(checked = fixedMode, onCheckedChange = { fixedMode = it })
                    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                    Column {
                        Text(
                            text = if (fixedMode) t("שעה קבועה", "Fixed time") else t("מוקדם משקיעה/זריחה", "Sunset / sunrise offset"),
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = if (fixedMode) t("כל השבוע — למשל קידוש של 13:00", "Same every week, e.g. kiddush at 13:00")
                                   else t("דקות ליפנות ערב שבת או מוצאי שבת", "Minutes before or after Shabbat evening or end"),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // Only the active mode's inputs are composed. Their values still live in the
                // saveable state above, so hiding a field does not clear it.
                if (fixedMode) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The hour field turns red whenever `hour` is null, which includes the
                        // empty field of a new line.
                        OutlinedTextField(
                            value = hourText,
                            onValueChange = { hourText = it },
                            singleLine = true,
                            label = { Text(t("שעה", "Hour")) },
                            isError = hour == null,
                            modifier = Modifier.weight(1f),
                        )
                        Text(":")
                        // The minute field follows the same rule, with a valid range of 0 to 59.
                        OutlinedTextField(
                            value = minuteText,
                            onValueChange = { minuteText = it },
                            singleLine = true,
                            label = { Text(t("דקה", "Minute")) },
                            isError = minute == null,
                            modifier = Modifier.weight(1f),
                        )
                    }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The offset field turns red when the text is not an integer, for example
                        // when it is empty or only "-".
                        OutlinedTextField(
                            value = minutes,
                            onValueChange = { minutes = it },
                            singleLine = true,
                            label = { Text(t("דקות (- לפני, + אחרי)", "Minutes (- before, + after)")) },
                            isError = offset == null,
                            modifier = Modifier.weight(1f),
                        )

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(t("מ־", "relative to "))
                            // Only the anchors the chosen day has a time for.
                            val options = ShulTimePreview.allowedAnchors(day)
                            Row(Modifier.fillMaxWidth()) {
                                options.forEach { opt ->
                                    val name = ShulTimePreview.anchorName(opt, hebrew)
                                    OutlinedButton(
                                        onClick = { anchor = opt },
                                        colors = if (anchor == opt) ButtonDefaults.buttonColors() else ButtonDefaults.outlinedButtonColors(),
                                        modifier = Modifier.weight(1f).padding(horizontal = 2.dp),
                                    ) { Text(name) }
                                }
                            }
                        }
                    }
                    // This hint appears only in offset mode, under the offset field and the anchor
                    // buttons.
                    Text(
                        text = t(
                            "ערך חיובי = אחרי שקיעת/זריחה. למשל: -60 = שעה לפניה.",
                            "Negative = before. 60 = one hour after.",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(t("בניסוח התורה (כמו §43 בנפרג'יאני)", "Torah-style (like §43 in Nefilas Shacharis)"))
                    Spacer(Modifier.weight(1f))
                    // This switch sets the `lesson` flag, which the list shows as the § chip.
                    Switch(checked = lesson, onCheckedChange = { lesson = it })
                }

                // The preview is built from the unsaved candidate, so it follows every keystroke.
                // It shows a dash while the form is invalid or when no occurrence can be
                // formatted. The label is not part of this check, so a line with a blank label can
                // still show a preview.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(t("תצוגה מקדימה:", "Preview:"))
                    Text(
                        candidate?.let { previewText(it, prefs, today) }
                            ?: "—",
                    )
                }
            }
        }
    }
}
