package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Locale

/**
 * Builds month grids for both calendars using the KosherJava library.
 * Rows are Sunday-first; labels are Hebrew or Latin according to hebrewLabels.
 */
object CalendarMonths {

    private val greg = DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH)
    private val gregYear = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH)

    private fun cell(d: LocalDate, inMonth: Boolean, israel: Boolean, today: LocalDate, personal: Set<LocalDate>): DayCell {
        // inIsrael is set before yomTovIndex is read, because the index depends on it.
        val jc = JewishCalendar(d).apply { inIsrael = israel }
        return DayCell(
            date = d,
            hebrewDay = jc.jewishDayOfMonth,
            hebrewMonth = jc.jewishMonth,
            hebrewYear = jc.jewishYear,
            inMonth = inMonth,
            isShabbat = d.dayOfWeek == DayOfWeek.SATURDAY,
            // -1 = no yom tov (getYomTovIndex); days outside the month still get their yom tov index.
            holidayIndex = jc.yomTovIndex,
            isRoshChodesh = jc.isRoshChodesh,
            isToday = d == today,
            hasPersonal = d in personal,
        )
    }

    /** Sunday-first grid of whole weeks covering [first..last]. */
    private fun grid(first: LocalDate, last: LocalDate, israel: Boolean, today: LocalDate, personal: Set<LocalDate>): List<DayCell> {
        // dayOfWeek runs from Monday=1 to Sunday=7, so % 7 maps Sunday to 0 and never moves the
        // start forward.
        val start = first.minusDays((first.dayOfWeek.value % 7).toLong()) // back to Sunday
        // Always 42 cells (six rows), enough for a 31-day month that starts on Saturday, so every
        // grid has the same size.
        return (0 until 42).asSequence()
            .map { start.plusDays(it.toLong()) }
            .map { d -> cell(d, d in first..last, israel, today, personal) }
            .toList()
    }

    fun hebrewMonth(year: Int, month: Int, inIsrael: Boolean, hebrewLabels: Boolean, today: LocalDate, personalDays: Set<LocalDate> = emptySet()): MonthGrid {
        val first = JewishDate(year, month, 1)
        val start = first.localDate
        // The last day is the start plus the month length minus one, for example day 30 of a
        // 30-day month.
        val end = start.plusDays((first.daysInJewishMonth - 1).toLong())
        val f = HebrewDateFormatter().apply { isHebrewFormat = hebrewLabels; isUseGershGershayim = true }
        val title = if (hebrewLabels) "${f.formatMonth(first)} ${f.formatHebrewNumber(year)}"
                    else "${f.formatMonth(first)} $year"
        return MonthGrid(title, "${start.format(greg)} – ${end.format(gregYear)}", grid(start, end, inIsrael, today, personalDays))
    }

    fun gregorianMonth(year: Int, month: Int, inIsrael: Boolean, hebrewLabels: Boolean, today: LocalDate, personalDays: Set<LocalDate> = emptySet()): MonthGrid {
        val start = LocalDate.of(year, month, 1)
        val end = start.withDayOfMonth(start.lengthOfMonth())
        val f = HebrewDateFormatter().apply { isHebrewFormat = hebrewLabels; isUseGershGershayim = true }
        val hs = JewishDate(start); val he = JewishDate(end)
        // A Gregorian month is at most 31 days and a Hebrew month at least 29, so it overlaps up to
        // three Hebrew months (its last day, a whole 29-day month, its first day). When it overlaps
        // more than one, the year shown is the last month's, so an Elul–Tishrei span shows the new year.
        val hTitle = if (hs.jewishMonth == he.jewishMonth) {
            "${f.formatMonth(hs)} ${if (hebrewLabels) f.formatHebrewNumber(hs.jewishYear) else hs.jewishYear.toString()}"
        } else {
            val yr = if (hebrewLabels) f.formatHebrewNumber(he.jewishYear) else he.jewishYear.toString()
            val hm = JewishDate(start.plusDays(15))
            val middle = if (hm.jewishMonth != hs.jewishMonth && hm.jewishMonth != he.jewishMonth) " – ${f.formatMonth(hm)}" else ""
            "${f.formatMonth(hs)}$middle – ${f.formatMonth(he)} $yr"
        }
        val title = "${start.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} $year"
        return MonthGrid(title, hTitle, grid(start, end, inIsrael, today, personalDays))
    }

    /** Marks the personal days that fall in [grid]. */
    fun withPersonal(grid: MonthGrid, entries: List<PersonalDate>): MonthGrid {
        if (entries.isEmpty()) return grid
        // The range covers the whole grid, so spill-over days from the neighbouring months are
        // marked too.
        val days = PersonalAgenda.datesIn(entries, grid.cells.first().date, grid.cells.last().date)
        if (days.isEmpty()) return grid
        return grid.copy(cells = grid.cells.map { it.copy(hasPersonal = it.date in days) })
    }

    // Month stepping is anchored off the 1st of the month.

    /** Gregorian year/month containing a given Hebrew month's start. */
    fun gregorianAnchor(hYear: Int, hMonth: Int): Pair<Int, Int> {
        val jd = JewishDate(hYear, hMonth, 1)
        // JewishDate's Gregorian month is zero-based, hence the + 1 here and the - 1 in
        // hebrewAnchor.
        return jd.gregorianYear to (jd.gregorianMonth + 1)
    }

    /** Hebrew year/month containing a given Gregorian month's start (inverse of [gregorianAnchor]). */
    fun hebrewAnchor(gYear: Int, gMonth: Int): Pair<Int, Int> {
        val jd = JewishDate(); jd.setGregorianDate(gYear, gMonth - 1, 1)
        return jd.jewishYear to jd.jewishMonth
    }

    /** Next Hebrew (year, month), one Hebrew month later. */
    fun nextHebrewMonth(year: Int, month: Int): Pair<Int, Int> {
        val jd = JewishDate(year, month, 1).apply { forward(Calendar.MONTH, 1) }
        return jd.jewishYear to jd.jewishMonth
    }

    /** Previous Hebrew (year, month), one Hebrew month earlier. */
    fun prevHebrewMonth(year: Int, month: Int): Pair<Int, Int> {
        // back() from day 1 lands on the previous month's last day; resetting the day to 1 keeps
        // the result on a month start.
        val jd = JewishDate(year, month, 1).apply { back(); jewishDayOfMonth = 1 }
        return jd.jewishYear to jd.jewishMonth
    }
}
