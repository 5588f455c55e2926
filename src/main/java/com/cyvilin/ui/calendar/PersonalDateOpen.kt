/*
 * On invoke, converts the selected day's civil date into a Hebrew year, month and day, wraps them
 * in a HebrewDay, and opens the personal-date intent from SettingsActivity through onOpen.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.HebrewDay
import com.cyvilin.ui.settings.SettingsActivity
import com.kosherjava.zmanim.hebrewcalendar.JewishDate

internal class PersonalDateOpen(
    private val d: CalendarViewModel.DayDetail,
    private val onOpen: (Intent) -> Unit,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        // KosherJava's JewishDate derives the Hebrew calendar fields from d.date.
        val jd = JewishDate(d.date)
        onOpen(SettingsActivity.newPersonalDateIntent(ctx, HebrewDay(jd.jewishYear, jd.jewishMonth, jd.jewishDayOfMonth)))
    }
}
