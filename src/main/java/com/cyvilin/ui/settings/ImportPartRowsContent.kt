/*
 * Builds the import sheet's checklist, with one PartRow per part present in the share, in
 * SharePart declaration order. Each row has a summary computed from the shared values. Tick state
 * lives in chosen as part names, the form ApplyImportAction converts back with valueOf.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyvilin.data.PersonalDates
import com.cyvilin.data.SettingsShare
import com.cyvilin.data.SharePart
import com.cyvilin.data.Shared
import com.cyvilin.data.ShulTimes

/**
 * The checklist body of the import sheet: the parts the sender included, each with a localized summary. A settings
 * summary counts what was changed from the defaults.
 */
internal class ImportPartRowsContent(
    private val shared: Shared,
    private val he: Boolean,
    private val chosen: MutableState<Set<String>>,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Iterating values() rather than shared.parts keeps rows in enum order and skips parts
            // the sender left out.
            val parts = SharePart.values().filter { it in shared.parts }
            parts.forEach { part ->
                val summary = when (part) {
                    SharePart.SETTINGS -> {
                        // Counts only the value entries whose key SettingsShare assigns to the
                        // settings part, so three such keys give 3.
                        val count = shared.values.entries.count { SettingsShare.partOf(it.key) == part }
                        localized(
                            he,
                            "$count הגדרות ששונו מברירת המחדל",
                            "$count options changed from the defaults; replaces yours"
                        )
                    }

                    SharePart.SHUL -> {
                        // A missing or non-string value becomes null before ShulTimes.decode, and
                        // decode decides how null is treated.
                        val encoded: String? = shared.values.get("shul_times") as? String
                        val size = ShulTimes.decode(encoded).size
                        localized(he, "$size שורות", "$size lines; replaces yours")
                    }

                    SharePart.CITY -> {
                        val city: String? = shared.values.get("zmanim_manual_city") as? String
                        // Underscores in the stored city name become spaces, so New_York shows as
                        // New York; with no city the generic label is used.
                        val place = (city?.replace('_', ' ')) ?: localized(he, "עיר", "A city")
                        place + localized(he, " · מחליף את שלכם", " · replaces yours")
                    }

                    SharePart.PERSONAL -> {
                        // Uses the same as? cast as the shul case, and the summary shows the size
                        // of the decoded list.
                        val size = PersonalDates.decode(shared.values.get("personal_dates") as? String).size
                        localized(he, "$size תאריכים", "$size dates")
                    }
                }
                val title = partTitle(part, he)
                val selected = chosen.value.contains(part.name)
                // Keying remember on chosen and part reuses one callback object across
                // recompositions instead of building a new one each time.
                val onToggle = remember(chosen, part) {
                    PartCheckedChange(part, chosen)
                }
                PartRow(
                    title = title,
                    detail = summary,
                    checked = selected,
                    onCheckedChange = onToggle
                )
            }
        }
    }
}
