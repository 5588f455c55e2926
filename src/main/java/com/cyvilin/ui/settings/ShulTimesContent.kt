/*
 * Shows the stored shul prayer times from prefs as a list, or a centered hint when that list is
 * empty. Each row is drawn by ShulTimesItemContent, which gets the whole list and its index, the
 * edit callback, today's date, the hebrew flag, prefs and the shared toDelete state. Both branches
 * apply the scaffold padding first.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyvilin.data.ShulLine
import com.cyvilin.data.UserPreferences
import java.time.LocalDate

@Composable
internal fun ShulTimesContent(
    prefs: State<UserPreferences>,
    hebrew: Boolean,
    onEdit: (String) -> Unit,
    today: LocalDate,
    toDelete: MutableState<ShulLine?>,
    padding: PaddingValues,
) {
    // Reading prefs.value here means a change to the stored times recomposes and switches between
    // the hint and the list.
    if (prefs.value.shulTimes.isEmpty()) {
        Box(
            modifier = Modifier.padding(padding).fillMaxSize().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                localized(hebrew,
                    "אין זמנים עדיין. הוסף תפילות של ליל שבת ושל יום שבת; הן יופיעו בכרטיס השבת.",
                    "Nothing yet. Add your shul's Friday-night and Shabbat-day prayers; they appear on the Shabbat card."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier.padding(padding).padding(horizontal = 16.dp),
            // Extra bottom room so the last row is not hidden behind the add button
            contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val shulTimes = prefs.value.shulTimes
            // Keying rows by each line's id keeps row state with its line when lines are added or
            // removed. Ids must be unique, because LazyColumn rejects duplicate keys.
            items(shulTimes.size, key = { shulTimes[it].id }) { i ->
                ShulTimesItemContent(shulTimes, i, onEdit, today, hebrew, prefs, toDelete)
            }
        }
    }
}
