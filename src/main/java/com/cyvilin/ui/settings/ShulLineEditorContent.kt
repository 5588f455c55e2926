/*
 * Builds the scaffold body for adding or editing a shul line, returned as a lambda that takes the
 * scaffold's content padding. Every input writes straight into MutableState objects owned by the
 * caller, while the parsed hour, minute and minutes, the draft built from them and canSave arrive
 * as plain parameters. The caller must therefore derive those again on each recomposition for
 * error marks, the preview and the Save button to follow the user's typing. The fixed switch
 * chooses between hour and minute fields and a zman dropdown with a minute offset, and the day
 * buttons keep the chosen anchor inside the list anchorsFor gives for that day. Saving hands the
 * draft to the view model and then closes through onDone.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.cyvilin.data.Anchor
import com.cyvilin.data.ShulDay
import com.cyvilin.data.ShulLine
import com.cyvilin.data.UserPreferences
import java.time.LocalDate

/** Picks the Hebrew or English text. */
private fun localized(hebrew: Boolean, he: String, en: String): String = if (hebrew) he else en

/** The add/edit form shown in the editor's scaffold. */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("MagicNumber")
@Composable
internal fun ShulLineEditorContent(
    labelState: MutableState<String>,
    draft: ShulLine?,
    lessonState: MutableState<Boolean>,
    hebrew: Boolean,
    dayState: MutableState<ShulDay>,
    anchorState: MutableState<Anchor>,
    fixedState: MutableState<Boolean>,
    hour: Int?,
    hourState: MutableState<String>,
    minute: Int?,
    minuteState: MutableState<String>,
    offsetState: MutableState<String>,
    minutes: Int?,
    today: LocalDate,
    prefsState: State<UserPreferences>,
    onDone: () -> Unit,
    canSave: Boolean,
    viewModel: SettingsViewModel,
): @Composable (PaddingValues) -> Unit = { contentPadding ->
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Prayer vs. lesson toggle.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The caption follows lessonState, so flipping the switch relabels both this row and
            // the label field's label and placeholder on the next recomposition.
            Text(
                text = if (lessonState.value) {
                    localized(hebrew, "שיעור", "Lesson")
                } else {
                    localized(hebrew, "תפילה", "Prayer")
                },
                modifier = Modifier.weight(1f),
            )
            // Only the boolean changes; text already typed into the label field is kept when
            // moving between prayer and lesson.
            Switch(
                checked = lessonState.value,
                onCheckedChange = { lessonState.value = it },
            )
        }

        // The raw text is stored as typed; nothing in this composable trims it or rejects an empty
        // value.
        OutlinedTextField(
            value = labelState.value,
            onValueChange = { labelState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    if (lessonState.value) {
                        localized(hebrew, "כותרת השיעור", "Lesson title")
                    } else {
                        localized(hebrew, "תפילה בקהילה", "Shtibel prayer")
                    },
                )
            },
            placeholder = {
                Text(
                    if (lessonState.value) {
                        localized(hebrew, "למשל: שיעור ברמב\"ם", "e.g. Daily chassidus shiur")
                    } else {
                        localized(hebrew, "למשל: שחרית", "e.g. Shacharis")
                    },
                )
            },
            singleLine = true,
        )
        // Each day is paired with its caption in one list, so the segment index and count used for
        // the button shapes follow the same order: EVE is the first segment and DAY the last.
        val pairs = listOf(
            ShulDay.EVE to localized(
                hebrew,
                "ערב (שישי / ערב יום טוב)",
                "Eve (Friday / Erev Yom Tov)",
            ),
            ShulDay.DAY to localized(
                hebrew,
                "יום (שבת / יום טוב)",
                "Day (Shabbat / Yom Tov)",
            ),
        )
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Example: if the current anchor also appears in the new day's options it is kept;
            // otherwise the first option of that day replaces it, so switching days does not leave
            // an anchor the selected day does not offer.
            pairs.forEachIndexed { index, (day, label) ->
                SegmentedButton(
                    selected = dayState.value == day,
                    onClick = {
                        // Retarget an existing anchor to the new day's list.
                        val options = anchorsFor(day)
                        anchorState.value = anchorState.value.takeIf { current -> current in options }
                            ?: options.first()
                        dayState.value = day
                    },
                    shape = SegmentedButtonDefaults.itemShape(
                        index = index,
                        count = pairs.size,
                    ),
                ) { Text(label) }
            }
        }

        // Fixed and relative modes keep separate states, and toggling only swaps which inputs are
        // shown, so the hour, minute, anchor and offset values survive a switch back and forth.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (fixedState.value) {
                    localized(hebrew, "שעה קבועה", "Fixed time")
                } else {
                    localized(hebrew, "לפי זמן היום", "Relative to a zman")
                },
                modifier = Modifier.weight(1f),
            )
            Switch(
                checked = fixedState.value,
                onCheckedChange = { fixedState.value = it },
            )
        }
        // One instance is shared by the hour, minute and offset fields. It only sets the keyboard
        // type; the fields still accept any text, which is why each one shows isError from the
        // caller's parsed value.
        val numberOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        if (fixedState.value) {
            // Hour and minute read left to right even in Hebrew.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Marked as an error whenever the hour passed in is null; the text stays as
                    // typed so the user can correct it.
                    OutlinedTextField(
                        value = hourState.value,
                        onValueChange = { hourState.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(localized(hebrew, "שעה", "Hour")) },
                        isError = hour == null,
                        keyboardOptions = numberOptions,
                        singleLine = true,
                    )
                    // The colon sits between the two weighted fields, which split the remaining
                    // width equally.
                    Text(":", modifier = Modifier.padding(horizontal = 8.dp))
                    OutlinedTextField(
                        value = minuteState.value,
                        onValueChange = { minuteState.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(localized(hebrew, "דקה", "Minute")) },
                        isError = minute == null,
                        keyboardOptions = numberOptions,
                        singleLine = true,
                    )
                }
            }
        } else {
            // Because this remember lives inside the relative-mode branch, the open flag is
            // dropped when fixed mode is chosen, and the menu starts closed when the branch is
            // shown again.
            var expanded by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = it },
            ) {
                // Read from the current day on each recomposition, matching the list the day
                // buttons use when they retarget the anchor.
                val options = anchorsFor(dayState.value)
                // Read-only with an empty onValueChange: the field only shows the chosen anchor's
                // label, and menuAnchor ties it to the menu so a tap opens the list.
                OutlinedTextField(
                    value = anchorLabel(anchorState.value, hebrew),
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(localized(hebrew, "זמן היום", "Zman")) },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .menuAnchor(),
                )
                ExposedDropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                ) {
                    // Choosing an item stores the anchor and closes the menu in the same click.
                    options.forEach { anchor ->
                        DropdownMenuItem(
                            text = { Text(anchorLabel(anchor, hebrew)) },
                            onClick = {
                                anchorState.value = anchor
                                expanded = false
                            },
                        )
                    }
                }
            }
            // Step the offset by one minute on either side of the field.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Steps from the parsed minutes, not the raw text. Example: "15" becomes "14";
                // when minutes is null the value counts as 0 and becomes "-1". Only the text is
                // written; minutes changes once the caller derives it again from offsetState.
                OutlinedButton(
                    onClick = { offsetState.value = ((minutes ?: 0) - 1).toString() },
                ) { Text("−") }
                // The field holds text, so values the buttons write, such as "-1", can show a
                // leading minus sign.
                OutlinedTextField(
                    value = offsetState.value,
                    onValueChange = { offsetState.value = it },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    label = {
                        Text(localized(hebrew, "דקות", "Minutes"))
                    },
                    isError = minutes == null,
                    keyboardOptions = numberOptions,
                    singleLine = true,
                )
                // Mirror of the minus button: "15" becomes "16", and a null minutes gives "1".
                OutlinedButton(
                    onClick = { offsetState.value = ((minutes ?: 0) + 1).toString() },
                ) { Text("+") }
            }
        }

        // The coming Shabbat's time for the current draft, or a dash when there is none.
        val preview = draft?.let { previewText(it, prefsState.value, today) } ?: "—"
        // Caption and preview are joined into one string, so in Hebrew the time or dash follows
        // the Hebrew caption in the same text run.
        Text(
            text = localized(hebrew, "השבת הקרובה: ", "Coming Shabbat: ") + preview,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel closes through onDone without writing anything; the edited states stay with
            // the caller.
            TextButton(onClick = onDone) {
                Text(localized(hebrew, "ביטול", "Cancel"))
            }
            Spacer(Modifier.width(8.dp))
            // Enabled follows canSave, but the click still checks draft: with a null draft nothing
            // is saved and the editor stays open. The upsert runs before onDone, so the line
            // reaches the view model before the editor closes.
            Button(
                onClick = { draft?.let { viewModel.upsertShulLine(it); onDone() } },
                enabled = canSave,
            ) {
                Text(localized(hebrew, "שמירה", "Save"))
            }
        }
        // Leaves space below the buttons at the end of the scrolling column.
        Spacer(Modifier.height(24.dp))
    }
}
