/* The date line of a day: Hebrew date, holiday (a fast with its times), omer and parsha. */
package com.cyvilin.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class HebrewCalendarRepositoryTest {
    private val repo = HebrewCalendarRepository()
    private fun day(y: Int, m: Int, d: Int) = Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant())

    @Test
    fun roshHashanaInHebrew() {
        val info = repo.getDateInfo(day(2024, 10, 3), CalendarLanguage.HEBREW, CalendarLocation.ISRAEL, true) { _, _ -> null }
        assertEquals("ראש השנה", info.holidayName)
        assertEquals(1, info.hebrewDayNumber)
        assertEquals(5785, info.hebrewYear)
        // The Shabbat after it, 5 October 2024, read Haazinu.
        assertEquals("האזינו", info.parshaName)
    }

    @Test
    fun aPostponedFastCarriesItsTimesAndTheOmerIsCounted() {
        // 3 Tishrei 5785 fell on Shabbat, so the Fast of Gedaliah was kept on Sunday 6 October 2024.
        val fast = repo.getDateInfo(day(2024, 10, 6), CalendarLanguage.ENGLISH, CalendarLocation.DIASPORA, false) { kind, _ ->
            if (kind == FastKind.MINOR) "(5:58–19:01)" else null
        }
        assertEquals(true, fast.holidayName!!.endsWith(" (5:58–19:01)"))
        assertNull(fast.parshaName)
        // Lag BaOmer, 18 Iyar 5784, was 26 May 2024.
        assertEquals(33, repo.getDateInfo(day(2024, 5, 26), CalendarLanguage.ENGLISH, CalendarLocation.DIASPORA, false) { _, _ -> null }.omerDay)
    }
}
