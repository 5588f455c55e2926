package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate

/**
 * Hebrew-calendar math for personal occasions: where an occasion falls in a given Jewish
 * year, when it next occurs, and which anniversary or milestone it marks.
 */
object PersonalCalendar {

    /**
     * Month numbers as in JewishDate, where Adar is 12 and Adar II is 13.
     */
    private const val ADAR = 12
    private const val ADAR_II = 13

    /** Today in the Hebrew calendar — after sunset it is already tomorrow's date. */
    fun fromGregorian(date: LocalDate, afterSunset: Boolean): HebrewDay {
        val today = if (afterSunset) date.plusDays(1) else date
        val hebrew = JewishDate(today)
        return HebrewDay(hebrew.jewishYear, hebrew.jewishMonth, hebrew.jewishDayOfMonth)
    }

    /**
     * The Gregorian date a personal occasion falls on in Jewish [year]. A day beyond the
     * end of the target month is moved to that month's last day.
     */
    fun occurrence(entry: PersonalDate, year: Int): LocalDate {
        // Leap status is read from Tishrei 1, so it holds for the whole Jewish year.
        val thisLeap = JewishDate(entry.hebrew.year, JewishDate.TISHREI, 1).isJewishLeapYear
        val thatLeap = JewishDate(year, JewishDate.TISHREI, 1).isJewishLeapYear
        // A birthday on Adar II falls in Adar in a non-leap year and in Adar II in a leap one. A
        // birthday on plain Adar moves to Adar II in a leap year.
        val month = when {
            // Adar II, or Adar of a leap year, becomes plain Adar in a year without Adar II.
            entry.hebrew.month == ADAR_II || (entry.hebrew.month == ADAR && thisLeap) ->
                if (thatLeap) entry.hebrew.month else ADAR
            // Plain Adar moves to Adar II in a leap year, except a yahrzeit, which keeps Adar I.
            entry.hebrew.month == ADAR && thatLeap ->
                if (entry.occasion == Occasion.YAHRZEIT) ADAR else ADAR_II
            else -> entry.hebrew.month
        }
        val daysInMonth = JewishDate(year, month, 1).daysInJewishMonth
        return JewishDate(year, month, minOf(entry.hebrew.day, daysInMonth))
            .localDate
    }

    /** The next time [entry] falls on or after [from], as (jewish year, gregorian date). */
    fun next(entry: PersonalDate, from: LocalDate): Pair<Int, LocalDate> {
        // Must match PersonalAgenda.firstYear: a yahrzeit never falls in the year of death itself.
        val first = if (entry.occasion == Occasion.YAHRZEIT) entry.hebrew.year + 1 else entry.hebrew.year
        val fromYear = JewishDate(from).jewishYear
        // Search the Jewish years around [from]; failing that, fall back two years ahead.
        for (year in maxOf(first, fromYear - 1)..maxOf(first, fromYear + 1)) {
            val date = occurrence(entry, year)
            // An occurrence on [from] itself counts, which gives daysAway 0 in
            // PersonalAgenda.items.
            if (!date.isBefore(from)) return year to date
        }
        val year = maxOf(first, fromYear + 2)
        return year to occurrence(entry, year)
    }

    /** The bat or bar mitzvah milestone a birthday reaches in [year], if any. */
    fun milestone(entry: PersonalDate, year: Int): Milestone? = when {
        entry.occasion != Occasion.BIRTHDAY -> null
        // Counts are Hebrew-year differences: female at 12, male at 13. Any other sex value never
        // gets a milestone.
        entry.sex == Sex.FEMALE && count(entry, year) == 12 -> Milestone.BAT_MITZVAH
        entry.sex == Sex.MALE && count(entry, year) == 13 -> Milestone.BAR_MITZVAH
        else -> null
    }

    /** The number of years the occasion marks in [year] (its "-th" anniversary). */
    fun count(entry: PersonalDate, year: Int): Int = year - entry.hebrew.year
}
