/*
 * When invoked, builds a day-sheet reader intent holding the kiddush levana references for the
 * user's nusach, titled in Hebrew or English by hebrew, and hands it to onOpen.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.Tefillot
import com.cyvilin.data.UserPreferences

internal class BirkatHalevanaOpen(
    private val onOpen: (Intent) -> Unit,
    private val prefs: UserPreferences,
    private val hebrew: Boolean,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        // The reference list is flattened into one string, so refs A and B become "A||B".
        onOpen(daySheetReader(
            ctx, prefs, "tefillah",
            Tefillot.kiddushLevanaRefs(prefs.nusach).joinToString("||"),
            if (hebrew) "ברכת הלבנה" else "Birkat HaLevana", false))
    }
}
