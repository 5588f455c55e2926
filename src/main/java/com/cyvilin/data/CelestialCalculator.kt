package com.cyvilin.data

import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.util.GeoLocation

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Pure function: GPS coords + target date + current instant → the day's
 * anchor times, the shaah zmanit length, the progress fraction and the
 * centre label for the celestial arc.
 */
object CelestialCalculator {

    /**
     * @return null when the coordinates are unset (0, 0), when sunrise or
     *   sunset can't be computed for the location, or when the day length
     *   isn't positive.
     */
    fun calculate(
        latitude: Double,
        longitude: Double,
        elevation: Double = 0.0,
        timeZone: TimeZone = TimeZone.getDefault(),
        targetDate: Date = Date(),
        currentRealTime: Date = Date(),
        isHebrew: Boolean = false
    ): CelestialArcData? {
        // Exactly (0, 0) is read as coordinates not yet set, so that point never gets arc data.
        if (latitude == 0.0 && longitude == 0.0) return null

        val geoLocation = GeoLocation("User Location", latitude, longitude, elevation, timeZone)
        val complexCal = ComplexZmanimCalendar(geoLocation).apply {
            // Every zmanim getter below reads this calendar, so it must be set to targetDate
            // before any of them.
            calendar.time = targetDate
        }

        // Sunrise + sunset are the day-anchor instants; everything else
        // falls back relative to them when ComplexZmanimCalendar returns
        // null.
        val sunRise = complexCal.sunrise ?: return null
        val sunSet = complexCal.sunset ?: return null

        // Midpoint fallback, e.g. sunrise 06:00 and sunset 18:00 give 12:00.
        val solarNoon = complexCal.chatzos ?: Date((sunRise.time + sunSet.time) / 2)
        // Fallback is 72 minutes (4,320,000 ms) before sunrise.
        val alosHash = complexCal.alosHashachar ?: Date(sunRise.time - 72 * 60L * 1000L)
        // Fallback is 42 minutes (2,520,000 ms) after sunset.
        val tzais = complexCal.tzais ?: Date(sunSet.time + 42 * 60L * 1000L)

        // Shaah zmanit = 1/12 of the sunrise → sunset span.
        // Drives the "Hour X of 12" label.
        val dayMillis = sunSet.time - sunRise.time
        // A non-positive span would make the divisions below meaningless.
        if (dayMillis <= 0L) return null
        // Integer division, e.g. a 12-hour day (43,200,000 ms) gives 3,600,000 ms.
        val shaahZmanitMs = dayMillis / 12L
        // Truncates, e.g. a 14h20m day gives 71.67 minutes, shown as 71.
        val shaahZmanitMin = (shaahZmanitMs / 60_000L).toInt()

        // Daytime only when the target date is today and the sun's up.
        val nowMs = currentRealTime.time
        // Compared in the location's time zone, not necessarily the device's.
        val targetIsToday = sameDay(targetDate, currentRealTime, timeZone)
        val isDaytime = if (targetIsToday) {
            nowMs in sunRise.time..sunSet.time
        } else {
            false
        }

        // Progress fraction for the arc trail, clamped to 0 before
        // sunrise and 1 after sunset.
        val frac = when {
            // Not gated on today, so a future date gives 0 and a past date gives 1.
            nowMs <= sunRise.time -> 0f
            nowMs >= sunSet.time -> 1f
            else -> ((nowMs - sunRise.time).toDouble() / dayMillis).toFloat()
        }
        // Shaah zmanit elapsed-today (0..12). Only computed when we're
        // inside the daytime window.
        val elapsedShaahExact = if (isDaytime) {
            ((nowMs - sunRise.time).toDouble() / shaahZmanitMs).toFloat().coerceIn(0f, 12f)
        } else 0f
        // One-based, e.g. 3.4 shaot elapsed shows hour 4.
        val currentShaah = elapsedShaahExact.toInt() + 1

        val centerLabel = if (!isDaytime) {
            if (targetIsToday) {
                if (isHebrew) "לילה" else "Nighttime"
            } else {
                if (isHebrew) "שעה זמנית = $shaahZmanitMin דק׳" else "1 Sha'ah = ${shaahZmanitMin}m"
            }
        } else {
            if (isHebrew) "שעה $currentShaah מתוך 12 · שעה זמנית = $shaahZmanitMin דק׳"
            else "Hour $currentShaah of 12 · 1 Sha'ah = ${shaahZmanitMin}m"
        }

        return CelestialArcData(
            sunrise = sunRise,
            sunset = sunSet,
            chatzot = solarNoon,
            alos = alosHash,
            tzais = tzais,
            shaahZmanitMs = shaahZmanitMs,
            shaahZmanitMinutes = shaahZmanitMin,
            currentShaahIndex = elapsedShaahExact,
            isDaytime = isDaytime,
            isLive = targetIsToday,
            dayProgress = frac,
            formattedShaah = centerLabel
        )
    }

    /**
     * Same day means equal year and day-of-year, both read in [tz].
     */
    private fun sameDay(a: Date, b: Date, tz: TimeZone): Boolean {
        val ca = Calendar.getInstance(tz).apply { time = a }
        val cb = Calendar.getInstance(tz).apply { time = b }
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) &&
            ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
    }
}
