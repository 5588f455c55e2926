/*
 * Works out, for one date and place, whether it is Friday, Shabbat, the eve of Yom Tov or Yom Tov,
 * and when candles are lit and Havdalah is made. The result is computed with the KosherJava zmanim
 * library. The other helpers turn those times into Hebrew or English labels and candle symbols.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object ShabbatTimes {

    const val CANDLES = "🕯️🕯️"

    fun calculate(
        date: Date,
        latitude: Double,
        longitude: Double,
        elevation: Double = 0.0,
        timeZone: TimeZone = TimeZone.getDefault(),
        israel: Boolean = false,
        candleLightingOffsetMinutes: Int = 18,
        havdalahOpinion: HavdalahOpinion = HavdalahOpinion.STANDARD_8_5
    ): ShabbatTimesResult {
        // Coordinates of exactly 0,0 count as no location, so every flag is false and every time
        // is null.
        if (latitude == 0.0 && longitude == 0.0) {
            return ShabbatTimesResult(false, false, false, false, null, null, null, null, null)
        }

        val geoLocation = GeoLocation(
            "User Location",
            latitude,
            longitude,
            elevation,
            timeZone
        )
        val czc = ComplexZmanimCalendar(geoLocation).apply {
            // The zmanim calendar has to be set to the requested day before any sunset or
            // nightfall time is read from it.
            calendar.time = date
        }
        val jewishCalendar = JewishCalendar(date).apply { setInIsrael(israel) }

        val dow = jewishCalendar.dayOfWeek 
        val isErevShabbat = dow == Calendar.FRIDAY
        val isShabbat = dow == Calendar.SATURDAY
        // This also catches the first day of a two-day festival. That day is not an eve, but it
        // still has lighting for the next night.
        val isErevYomTov = jewishCalendar.isErevYomTov || (jewishCalendar.hasCandleLighting() && !isErevShabbat)
        val isYomTov = jewishCalendar.isYomTovAssurBemelacha

        // Havdalah logic:
        var havdalah: Date? = when (havdalahOpinion) {
            // At high latitudes the 8.5° depression may never be reached, so the library's default
            // nightfall time is used instead.
            HavdalahOpinion.STANDARD_8_5 -> czc.tzaisGeonim8Point5Degrees ?: czc.tzais
            // Forty-two minutes is 42 × 60 × 1000 = 2,520,000 ms added to sunset.
            HavdalahOpinion.MINUTES_42 -> czc.sunset?.let { Date(it.time + 42 * 60 * 1000) }
            HavdalahOpinion.MINUTES_50 -> czc.tzais50 ?: czc.sunset?.let { Date(it.time + 50 * 60 * 1000) }
            HavdalahOpinion.MINUTES_72_RT -> czc.tzais72 ?: czc.sunset?.let { Date(it.time + 72 * 60 * 1000) }
        }

        val anyHoliday = isShabbat || isYomTov
        // Havdalah is shown only on the last holy day of a run, so a Shabbat followed by Yom Tov
        // shows none.
        val shouldShowHavdalah = anyHoliday && !jewishCalendar.isTomorrowShabbosOrYomTov

        return ShabbatTimesResult(
            isErevShabbat = isErevShabbat,
            isShabbat = isShabbat,
            isErevYomTov = isErevYomTov,
            isYomTov = isYomTov,
            candleLighting = if (isErevShabbat || isErevYomTov) {
                // When lighting from one holy day into the next, lighting is at the nightfall time
                // chosen for Havdalah, not before sunset.
                if (anyHoliday && !isErevShabbat) havdalah else {
                    // The offset must be set on the calendar before candleLighting is read,
                    // because that value is computed from it.
                    czc.setCandleLightingOffset(candleLightingOffsetMinutes.toDouble())
                    czc.candleLighting
                }
            } else null,
            havdalah = if (shouldShowHavdalah) havdalah else null,
            havdalahRt = if (shouldShowHavdalah) czc.tzais72 ?: czc.sunset?.let { Date(it.time + 72 * 60 * 1000) } else null,
            parshaName = null,
            yomTovName = null,
            // Lit on a holy day, from Yom Tov into Shabbat or from one holy day into the next.
            fromExistingFlame = anyHoliday && (isErevShabbat || isErevYomTov)
        )
    }

    /**
     * The time is wrapped in Unicode left-to-right isolate marks (LRI…PDI), so it keeps its digit
     * order inside Hebrew text.
     */
    fun ltr(time: String): String = "\u2066$time\u2069"

    fun formatCandleLighting(isHebrew: Boolean, timeStr: String): String =
        if (isHebrew) "הדלקת נרות: ${ltr(timeStr)}" else "Candle Lighting: ${ltr(timeStr)}"

    fun formatHavdalah(isHebrew: Boolean, timeStr: String, rtStr: String? = null): String {
        var res = if (isHebrew) "הבדלה: ${ltr(timeStr)}" else "Havdalah: ${ltr(timeStr)}"
        if (rtStr != null) {
            res += if (isHebrew) " (ר\"ת: ${ltr(rtStr)})" else " (RT: ${ltr(rtStr)})"
        }
        return res
    }

    /**
     * The arrow points in the reading direction of the chosen language.
     */
    fun candles(hebrew: Boolean, fromExistingFlame: Boolean): String =
        if (!fromExistingFlame) CANDLES
        else if (hebrew) "🕯️←🕯️" else "🕯️→🕯️"
}
