/*
 * Shows a centred message when rows is empty, otherwise one PersonalDateRow per pair. Edit taps
 * pass the entry id to onEdit. Delete taps only store the entry in the shared toDelete state, so
 * nothing is removed here.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyvilin.data.PersonalDate
import java.time.LocalDate

/**
 * The scrollable list body of the Personal Dates screen: the empty-state copy when there are no
 * entries, or the list of rows otherwise.
 */
internal class PersonalDatesContent(
    private val rows: List<Pair<PersonalDate, LocalDate?>>,
    private val hebrew: Boolean,
    private val today: LocalDate,
    private val onEdit: (String) -> Unit,
    private val toDelete: MutableState<PersonalDate?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        if (rows.isEmpty()) {
            // The scaffold padding is applied first, then an extra 24dp inset inside it, so the
            // message stays clear of the bars and the screen edges.
            Box(
                modifier = Modifier.padding(padding).fillMaxSize().padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (hebrew)
                        "אין תאריכים עדיין. הוסף יארצייט, יום הולדת או יום נישואין."
                    else
                        "Nothing yet. Add a yahrzeit, birthday or wedding anniversary.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(padding).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(
                    rows,
                    key = { row -> row.first.id },
                ) { (entry, next) ->
                    PersonalDateRow(
                        entry = entry,
                        next = next,
                        today = today,
                        hebrew = hebrew,
                        onEdit = { onEdit(entry.id) },
                        onDelete = { toDelete.value = entry },
                    )
                }
            }
        }
    }
}
