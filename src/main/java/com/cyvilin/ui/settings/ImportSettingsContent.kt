/*
 * Renders the import step of the settings screen as one scrolling column that switches on whether
 * a shared payload is present. With no payload it offers four buttons: scan, pick image, pick
 * file, and paste a code. Once incoming holds a payload, it shows a
 * summary and lets the user choose which parts to take and, for personal dates, whether to merge
 * or replace. The choice is then applied (ApplyImportAction), or the user backs out through the view
 * model.
 */
package com.cyvilin.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.cyvilin.data.SharePart
import com.cyvilin.data.Shared

@Composable
internal fun ImportSettingsContent(
    padding: PaddingValues,
    onScan: () -> Unit,
    onPickImage: () -> Unit,
    onPickFile: () -> Unit,
    incoming: State<Shared?>,
    he: Boolean,
    ctx: Context,
    viewModel: SettingsViewModel,
) {
    Column(
        Modifier
            .padding(padding)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Reading incoming.value during composition subscribes this content to that State, so a
        // newly delivered payload recomposes the screen into its review branch.
        val p = incoming.value
        if (p == null) {
            Text(
                localized(he, "קבלו הגדרות מטלפון אחר. הן יוחלפו רק אחרי שתאשרו.", "Get settings from another phone. Nothing changes until you confirm."),
                style = MaterialTheme.typography.bodyMedium
            )
            Button(onScan, Modifier.fillMaxWidth()) { ScanQrLabel(he).invoke(this) }
            OutlinedButton(onPickImage, Modifier.fillMaxWidth()) { QrFromPictureLabel(he).invoke(this) }
            OutlinedButton(onPickFile, Modifier.fillMaxWidth()) { OpenFileLabel(he).invoke(this) }
            OutlinedButton(onClick = PasteClickAction(ctx, viewModel, he), modifier = Modifier.fillMaxWidth()) { PasteLabel(he).invoke(this) }
        } else {
            // Both selections are keyed on p, so they survive rotation and process recreation but
            // reset to their initial values whenever a different payload arrives. chosen is tested
            // with "in" against a string and with isNotEmpty, so it holds part names as strings.
            val chosenState = rememberSaveable(p, init = InitialChosenParts(p))
            val chosen by chosenState
            val replaceState = rememberSaveable(p, init = ReplaceStateInitializer)
            val replace by replaceState
            Text(localized(he, "נמצא בקובץ:", "Found:"), style = MaterialTheme.typography.titleMedium)
            Card(colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surfaceVariant)) {
                ImportPartRowsContent(p, he, chosenState).invoke(this)
            }

            // The merge or replace choice appears only when personal dates are both selected and
            // present in the payload. When it is hidden, replace keeps its current value and is
            // still passed to the apply action.
            if ("PERSONAL" in chosen && p.parts.contains(SharePart.PERSONAL)) {
                Text(localized(he, "התאריכים האישיים:", "The personal dates:"), style = MaterialTheme.typography.titleSmall)
                // Each pair maps the replace flag to its label: false merges without duplicates,
                // true replaces all personal dates.
                listOf(false to localized(he, "הוסף לשלי (בלי כפילויות)", "Add to mine (skipping ones I already have)"), true to localized(he, "החלף את כל שלי", "Replace all of mine")).forEach { (r, label) ->
                    Row(Modifier.fillMaxWidth().selectable(selected = replace == r, role = Role.RadioButton, onClick = ReplaceOptionAction(r, replaceState)), verticalAlignment = Alignment.CenterVertically) {
                        // The RadioButton's onClick is null so that the Row's selectable modifier
                        // handles taps on the whole row and exposes a single radio-button role.
                        RadioButton(selected = replace == r, onClick = null); Spacer(Modifier.width(8.dp)); Text(label)
                    }
                }
            }

            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = ClearIncomingAction(viewModel), modifier = Modifier.weight(1f)) { CancelButtonLabel(he).invoke(this) }
                // The button is disabled while chosen is empty, so the apply action is never called
                // with no parts selected.
                Button(onClick = ApplyImportAction(viewModel, chosenState, replaceState), modifier = Modifier.weight(1f), enabled = chosen.isNotEmpty()) { ImportButtonLabel(he).invoke(this) }
            }
        }
        // Trailing space after the last control applies in both branches.
        Spacer(Modifier.height(24.dp))
    }
}
