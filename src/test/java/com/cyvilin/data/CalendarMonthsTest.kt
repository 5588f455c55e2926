/* Month grids of the calendar and the widget, and Hebrew month stepping through a leap year. */
package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/**
 * Builds month grids with CalendarMonths and checks their cells: the Tishrei 5785 grid's start,
 * size and holiday marks, the overlay of a personal date by withPersonal, and Hebrew month
 * stepping across a leap year and a plain one.
 */
class CalendarMonthsTest {

    @Test
    fun tishreiGridStartsOnTheSundayBeforeRoshHashana() {
        // 1 Tishrei 5785 was Thursday 3 October 2024.
        val today = LocalDate.of(2024, 10, 12)
        // 42 cells are six weeks of seven. The grid opens on Sunday 29 September, so cells run 29,
        // 30, 1 and 2 October before Rosh Hashana on 3 October at index 4, while index 3 (2
        // October) is still Elul.
        val grid = CalendarMonths.hebrewMonth(5785, JewishDate.TISHREI, inIsrael = false, hebrewLabels = false, today = today)
        assertEquals(42, grid.cells.size)
        assertEquals(LocalDate.of(2024, 9, 29), grid.cells.first().date)
        val roshHashana = grid.cells[4]
        assertEquals(1, roshHashana.hebrewDay)
        assertEquals(JewishCalendar.ROSH_HASHANA, roshHashana.holidayIndex)
        assertTrue(roshHashana.inMonth && !grid.cells[3].inMonth)
        // Today, 12 October, is 10 Tishrei, and it falls on a Saturday, so the one cell marked
        // today must be both Yom Kippur and Shabbat.
        val yomKippur = grid.cells.single { it.isToday }
        assertEquals(JewishCalendar.YOM_KIPPUR, yomKippur.holidayIndex)
        assertTrue(yomKippur.isShabbat)
    }

    @Test
    fun personalDatesAreMarkedOnTheirDay() {
        val grid = CalendarMonths.gregorianMonth(2024, 10, inIsrael = false, hebrewLabels = false, today = LocalDate.of(2024, 10, 1))
        // A yahrzeit on 10 Tishrei falls on 12 October 2024.
        val yahrzeit = PersonalDate("y", "Sarah", Occasion.YAHRZEIT, hebrew = HebrewDay(5770, JewishDate.TISHREI, 10))
        // The yahrzeit was set in 5770 but still matches 10 Tishrei 5785, so only 12 October is
        // marked in the October grid.
        val marked = CalendarMonths.withPersonal(grid, listOf(yahrzeit)).cells.filter { it.hasPersonal }
        assertEquals(listOf(LocalDate.of(2024, 10, 12)), marked.map { it.date })
    }

    @Test
    fun steppingGoesThroughBothAdarsOfALeapYear() {
        // 5784 is a leap year, so Adar leads to Adar II and Nissan steps back to Adar II. In 5785,
        // which has no second Adar, Adar goes straight to Nissan.
        assertEquals(5784 to JewishDate.ADAR_II, CalendarMonths.nextHebrewMonth(5784, JewishDate.ADAR))
        assertEquals(5784 to JewishDate.NISSAN, CalendarMonths.nextHebrewMonth(5784, JewishDate.ADAR_II))
        assertEquals(5784 to JewishDate.ADAR_II, CalendarMonths.prevHebrewMonth(5784, JewishDate.NISSAN))
        assertEquals(5785 to JewishDate.NISSAN, CalendarMonths.nextHebrewMonth(5785, JewishDate.ADAR))
    }
}
