/*
 * Draws four toggle rows, one for each shareable part: settings, shul times, city and personal
 * dates. The current selection comes from chosen, and the he flag picks Hebrew or English texts.
 * The availability flags and personalCount decide whether each optional row is enabled and what
 * its detail line shows. Every toggle passes parts, showQr, its part and the new value to
 * setPartSelected.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyvilin.data.SharePart
import com.cyvilin.data.UserPreferences

/**
 * chosen, hasShul, hasCity and personalCount are plain values fixed at construction, so rows
 * change with them only through a new instance; prefs is read through .value during composition.
 */
internal class ShareSettingsPartsColumn(
    private val he: Boolean,
    private val chosen: Set<SharePart>,
    private val parts: MutableState<Set<String>>,
    private val showQr: MutableState<Boolean>,
    private val hasShul: Boolean,
    private val hasCity: Boolean,
    private val personalCount: Int,
    private val prefs: State<UserPreferences>,
) {
    @Composable
    fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This row has no enabled argument and no availability check, unlike the three rows
            // below.
            PartRow(
                title = partTitle(SharePart.SETTINGS, he),
                detail = partDetail(SharePart.SETTINGS, he),
                checked = chosen.contains(SharePart.SETTINGS),
                onCheckedChange = { setPartSelected(parts, showQr, SharePart.SETTINGS, it) },
            )
            // The SHUL, CITY and PERSONAL rows require both membership in chosen and available
            // data, so a part still in chosen shows unchecked and disabled when its data is
            // absent.
            PartRow(
                title = partTitle(SharePart.SHUL, he),
                detail = if (hasShul) {
                    localized(he, "${prefs.value.shulTimes.size} שורות", "${prefs.value.shulTimes.size} lines")
                } else {
                    localized(he, "אין עדיין", "None yet")
                },
                checked = chosen.contains(SharePart.SHUL) && hasShul,
                enabled = hasShul,
                onCheckedChange = { setPartSelected(parts, showQr, SharePart.SHUL, it) },
            )
            PartRow(
                title = partTitle(SharePart.CITY, he),
                detail = if (hasCity) {
                    // Underscores in the stored city name become spaces, so Tel_Aviv shows as "Tel
                    // Aviv · " followed by the part's detail text.
                    prefs.value.zmanimManualCity.replace('_', ' ') + " · " + partDetail(SharePart.CITY, he)
                } else {
                    localized(he, "לא נבחרה עיר", "No city chosen")
                },
                checked = chosen.contains(SharePart.CITY) && hasCity,
                enabled = hasCity,
                onCheckedChange = { setPartSelected(parts, showQr, SharePart.CITY, it) },
            )
            // A count of 3 gives "3 · " plus the part detail, and a count of 0 disables the row.
            PartRow(
                title = partTitle(SharePart.PERSONAL, he),
                detail = if (personalCount > 0) {
                    "$personalCount · " + partDetail(SharePart.PERSONAL, he)
                } else {
                    localized(he, "אין תאריכים", "None yet")
                },
                checked = chosen.contains(SharePart.PERSONAL) && personalCount > 0,
                enabled = personalCount > 0,
                onCheckedChange = { setPartSelected(parts, showQr, SharePart.PERSONAL, it) },
            )
        }
    }
}
