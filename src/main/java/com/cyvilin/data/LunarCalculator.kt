/*
 * Works out moon status for a date: whether the Birkat HaLevana window is open, using the zmanim
 * library's JewishCalendar, and an approximate moon phase from a fixed mean synodic month. Both
 * methods are stateless and return English or Hebrew labels inside result objects. The location
 * arguments serve only to reject a 0,0 position.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt

object LunarCalculator {
    
    private const val SYNODIC_DAYS = 29.530588853
    private const val NEW_MOON_EPOCH_MS = 947182440000L
    private const val DAY_MS = 86400000.0

    fun calculateBirkatHaLevana(
        date: Date, 
        latitude: Double, 
        longitude: Double, 
        elevation: Double = 0.0, 
        timeZone: TimeZone = TimeZone.getDefault(),
        isHebrew: Boolean = false
    ): BirkatHaLevanaInfo {
        // A 0,0 position is treated as having no location and yields a closed result with no
        // bounds and an empty description.
        if (latitude == 0.0 && longitude == 0.0) {
            return BirkatHaLevanaInfo(false, null, null, "")
        }

        val cal = JewishCalendar(date)
        // Prefers the 7-day start and 15-day end, and falls back to the 3-day start and the
        // between-molados end when the library returns null.
        val start = cal.tchilasZmanKidushLevana7Days ?: cal.tchilasZmanKidushLevana3Days
        val end = cal.sofZmanKidushLevana15Days ?: cal.sofZmanKidushLevanaBetweenMoldos

        // Both bounds are inclusive. If either bound is missing, the window counts as closed.
        val isOpen = if (start != null && end != null) {
            !date.before(start) && !date.after(end)
        } else {
            false
        }

        val description = if (isOpen) {
            if (isHebrew) "זמן ברכת הלבנה" else "Birkat HaLevana Open"
        } else {
            if (start != null && date.before(start)) {
                // Whole days are truncated by integer division and then raised to at least 1, so
                // 30 hours away reads 1 day and 2 hours away also reads 1.
                val daysUntil = (((start.time - date.time) / (1000 * 60 * 60 * 24)).toInt()).coerceAtLeast(1)
                if (isHebrew) "ברכת הלבנה בעוד $daysUntil ימים" else "Birkat HaLevana in $daysUntil days"
            } else {
                // Reached both when the date is past the end and when start is null.
                if (isHebrew) "עבר זמן קידוש לבנה" else "Birkat HaLevana Passed"
            }
        }

        return BirkatHaLevanaInfo(isOpen, start, end, description)
    }

    fun getMoonPhase(at: Date, isHebrew: Boolean = false): MoonPhaseInfo {
        // Synodic calculation
        val diffMs = at.time.toDouble() - NEW_MOON_EPOCH_MS.toDouble()
        val diffDays = diffMs / DAY_MS
        // The double modulo keeps the cycle in the range 0 to SYNODIC_DAYS even for dates before
        // the epoch: for -1 day, -1 % 29.53 gives -1, and adding 29.53 gives 28.53.
        val cycle = ((diffDays % SYNODIC_DAYS) + SYNODIC_DAYS) % SYNODIC_DAYS
        val phase = (cycle / SYNODIC_DAYS).toFloat()
        // Illumination follows (1 - cos 2π·phase)/2, so phase 0 gives 0, phase 0.25 gives 50 and
        // phase 0.5 gives 100.
        val percent = (((1 - cos(2.0 * PI * phase)) / 2) * 100).roundToInt()
        
        // The new-moon band wraps around both ends of 0..1. The other bands are tested in
        // ascending order, so each branch covers the interval above the previous threshold.
        val phaseName = when {
            phase < 0.03386319f || phase > 1.0f - 0.03386319f -> if (isHebrew) "מולד (לבנה חדשה)" else "New Moon"
            phase < 0.21613681f -> if (isHebrew) "חרמש ראשון" else "Waxing Crescent"
            phase < 0.28386320f -> if (isHebrew) "רבע ראשון" else "First Quarter"
            phase < 0.4661368f -> if (isHebrew) "ירח מתמלא" else "Waxing Gibbous"
            phase < 0.5338632f -> if (isHebrew) "ירח מלא" else "Full Moon"
            phase < 0.71613680f -> if (isHebrew) "ירח מתמעט" else "Waning Gibbous"
            phase < 0.78386320f -> if (isHebrew) "רבע אחרון" else "Third Quarter"
            else -> if (isHebrew) "חרמש אחרון" else "Waning Crescent"
        }
        return MoonPhaseInfo(phase, percent, phaseName)
    }
}
