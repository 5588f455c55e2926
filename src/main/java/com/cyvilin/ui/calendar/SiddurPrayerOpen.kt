/*
 * On invoke, looks up the text references for the prayer window's button, candle kind, service day
 * and kiddush kind in the user's nusach, then opens them in the day-sheet reader under the
 * prayer's localized label, with a note attached.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.PrayerWindows
import com.cyvilin.data.SiddurPrayer
import com.cyvilin.data.TableTexts
import com.cyvilin.data.Tefillot
import com.cyvilin.data.UserPreferences

internal class SiddurPrayerOpen(
    private val prayer: SiddurPrayer,
    private val hebrew: Boolean,
    private val w: PrayerWindows.Window,
    private val prefs: UserPreferences,
    private val onOpen: (Intent) -> Unit,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        val title = prayer.label(hebrew)
        val refs = Tefillot.refsFor(w.button, prefs.nusach, w.candleKind, w.serviceDay, w.kiddushKind)
        // The note comes from the same button, kiddush kind and nusach used to pick the refs, so
        // it matches the shown text; refs [A, B] travel as "A||B".
        onOpen(daySheetReader(ctx, prefs, "tefillah", refs.joinToString("||"), title, false)
            .putExtra("note",
                TableTexts.noteForPrayer(w.button, w.kiddushKind, prefs.nusach, hebrew)))
    }
}
