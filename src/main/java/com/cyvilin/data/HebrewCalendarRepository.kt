package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The Hebrew date of a day with its holiday, omer count and weekly parsha, from KosherJava. */
class HebrewCalendarRepository {

    /**
     * [withParsha] adds the name of the weekly parsha read on the coming Shabbat. [fastTimesFor]
     * gives the times of a fast day, appended to its name; null leaves the name alone.
     */
    fun getDateInfo(
        date: Date,
        language: CalendarLanguage,
        location: CalendarLocation,
        withParsha: Boolean,
        fastTimesFor: (FastKind, Date) -> String?,
    ): HebrewDateInfo {
        val hebrew = language == CalendarLanguage.HEBREW
        val israel = location == CalendarLocation.ISRAEL
        val jc = JewishCalendar(date).apply { inIsrael = israel }
        val f = HebrewDateFormatter().apply { isHebrewFormat = hebrew }
        val holiday = listOf(f.formatYomTov(jc), f.formatRoshChodesh(jc)).filter { it.isNotBlank() }
            .joinToString(" · ").ifBlank { null }
            ?.let { name -> FastSchedule.kindFor(jc.yomTovIndex)?.let { fastTimesFor(it, date) }?.let { "$name $it" } ?: name }
        val parsha = if (!withParsha) null else {
            // Day 7 is Shabbat; the week's parsha is the one read on the Shabbat ahead.
            val shabbat = JewishCalendar(date).apply { inIsrael = israel; if (dayOfWeek < 7) forward(Calendar.DATE, 7 - dayOfWeek) }
            shabbat.takeIf { it.parshah != JewishCalendar.Parsha.NONE }?.let { f.formatParsha(it) }
        }
        val omer = jc.dayOfOmer
        val locale = if (hebrew) Locale("he") else Locale.ENGLISH
        return HebrewDateInfo(
            hebrewDateString = f.format(jc),
            gregorianDateString = SimpleDateFormat("EEEE, d MMMM yyyy", locale).format(date),
            holidayName = holiday,
            parshaName = parsha,
            isShabbat = jc.dayOfWeek == Calendar.SATURDAY,
            hebrewDayNumber = jc.jewishDayOfMonth,
            hebrewMonthName = f.formatMonth(jc),
            hebrewYear = jc.jewishYear,
            omerDay = if (omer > 0) omer else 0,
            omerText = if (omer > 0) f.formatOmer(jc).ifBlank { null } else null,
            daysInMonth = jc.daysInJewishMonth,
            jewishMonth = jc.jewishMonth,
        )
    }
}
