/* Candle lighting, havdalah and the zmanim list for a city and date, against published sunset times. */
package com.cyvilin.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone

class ShabbatTimesTest {
    private val newYork = TimeZone.getTimeZone("America/New_York")

    private fun noon(y: Int, m: Int, d: Int) =
        Date.from(LocalDateTime.of(y, m, d, 12, 0).atZone(newYork.toZoneId()).toInstant())

    private fun minutesOfDay(date: Date?): Int {
        val t = date!!.toInstant().atZone(ZoneId.of("America/New_York"))
        return t.hour * 60 + t.minute
    }

    @Test
    fun fridayInNewYorkLightsEighteenMinutesBeforeSunset() {
        // Sunset in New York on Friday 14 June 2024 was 20:29 EDT.
        val r = ShabbatTimes.calculate(noon(2024, 6, 14), 40.7128, -74.0060, timeZone = newYork)
        assertEquals(true, r.isErevShabbat)
        assertEquals((20 * 60 + 11).toDouble(), minutesOfDay(r.candleLighting).toDouble(), 2.0)
        assertNull(r.havdalah)
    }

    @Test
    fun saturdayHavdalahFollowsTheChosenOpinion() {
        // Sunset on Saturday 15 June 2024 was 20:30 EDT; 42 minutes later is 21:12.
        val r = ShabbatTimes.calculate(
            noon(2024, 6, 15), 40.7128, -74.0060, timeZone = newYork,
            havdalahOpinion = HavdalahOpinion.MINUTES_42,
        )
        assertEquals(true, r.isShabbat)
        assertNull(r.candleLighting)
        assertEquals((21 * 60 + 12).toDouble(), minutesOfDay(r.havdalah).toDouble(), 2.0)
        assertNotNull(r.havdalahRt)
    }

    @Test
    fun firstDayOfATwoDayYomTovHasNoHavdalahAndLightsFromAFlameAfterNightfall() {
        // 12 June 2024 was the first day of Shavuot outside Israel, with the second day after it.
        val r = ShabbatTimes.calculate(noon(2024, 6, 12), 40.7128, -74.0060, timeZone = newYork)
        assertEquals(true, r.isYomTov)
        assertNull(r.havdalah)
        // Candles for the second day are lit after nightfall, past sunset (20:28).
        assertEquals(true, minutesOfDay(r.candleLighting) > 20 * 60 + 28)
        assertEquals(true, r.fromExistingFlame)
        // So is a Friday's: Erev Shabbat alone lights a new flame.
        assertEquals(false, ShabbatTimes.calculate(noon(2024, 6, 14), 40.7128, -74.0060, timeZone = newYork).fromExistingFlame)
    }

    @Test
    fun zmanimAreWrittenInThePlacesZoneWhateverTheDevicesZone() {
        val device = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val z = ZmanimRepository().getZmanim(
                40.7128, -74.0060, timeZone = newYork, date = noon(2024, 6, 14),
                selectedZmanim = setOf("shkiah"), timeFormat = ZmanimTimeFormat.TWENTY_FOUR_HOUR,
            )
            // Sunset in New York, about 20:29, not the next morning's Tokyo clock.
            val sunset = z.entries.single()
            assertEquals("%02d:%02d".format(minutesOfDay(sunset.time) / 60, minutesOfDay(sunset.time) % 60), sunset.timeString)
            assertEquals(20.0, minutesOfDay(sunset.time) / 60.0, 0.6)
        } finally {
            TimeZone.setDefault(device)
        }
    }

    @Test
    fun noLocationGivesNoTimes() {
        val r = ShabbatTimes.calculate(noon(2024, 6, 14), 0.0, 0.0, timeZone = newYork)
        assertNull(r.candleLighting)
        assertEquals(false, r.isErevShabbat)
    }
}
