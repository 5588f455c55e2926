/* The special readings of holidays: the Torah portion, maftir and megillah of a given date. */
package com.cyvilin.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate

class SpecialReadingsTest {

    @Test
    fun purimReadsAmalekAndTheMegillah() {
        // 14 Adar II 5784 fell on Sunday 24 March 2024.
        val r = SpecialReadings.forDate(LocalDate.of(2024, 3, 24), israel = false, nusach = Nusach.ASHKENAZ)!!
        assertEquals("Purim", r.nameEn)
        assertEquals("Exodus.17.8-16", r.torah!!.ref)
        assertEquals("Esther", r.megillah!!.ref)
    }

    @Test
    fun secondDayOfChanukahReadsTwoPrinces() {
        // 26 Kislev 5785 was Friday 27 December 2024, the second day of Chanukah.
        val r = SpecialReadings.forDate(LocalDate.of(2024, 12, 27), israel = false, nusach = Nusach.ASHKENAZ)!!
        assertEquals("Chanukah Day 2", r.nameEn)
        assertEquals("Numbers.7.18-29", r.torah!!.ref)
        assertEquals(3, r.torah!!.aliyot.size)
    }

    @Test
    fun onShabbatOnlyTheMaftirStays() {
        // Shabbat 28 December 2024 was the third day of Chanukah: its Nasi (Numbers 7:24-29) is the maftir.
        val r = SpecialReadings.forDate(LocalDate.of(2024, 12, 28), israel = false, nusach = Nusach.ASHKENAZ)!!
        assertNull(r.torah)
        assertEquals("Numbers.7.24-29", r.maftir!!.ref)
    }

    @Test
    fun theSecondDayOfShavuotReadsEachNusachsHaftarah() {
        // 7 Sivan 5784 was Thursday 13 June 2024, the second day outside Israel.
        fun haftarah(nusach: Nusach) = SpecialReadings.forDate(LocalDate.of(2024, 6, 13), israel = false, nusach = nusach)!!.haftarah!!.ref
        assertEquals("Habakkuk.2.20-3.19", haftarah(Nusach.ASHKENAZ))
        assertEquals("Habakkuk.3.1-19", haftarah(Nusach.EDOT_HAMIZRACH))
    }

    @Test
    fun anOrdinaryWeekdayHasNone() {
        assertNull(SpecialReadings.forDate(LocalDate.of(2024, 11, 12), israel = false, nusach = Nusach.ASHKENAZ))
    }
}
