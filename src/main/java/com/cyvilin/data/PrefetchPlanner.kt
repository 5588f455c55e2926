package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.Calendar

/**
 * Lists the dates and text references to fetch ahead of time for a horizon of days.
 *
 * Everything here is pure date math.
 */
object PrefetchPlanner {

    /** Tehillim refs for the next [days] days, starting at [start]. */
    fun tehillimRefs(start: JewishDate, days: Int, includeElul: Boolean): List<String> {
        // Works on a copy, because forward() moves the date in place and the caller's start must
        // stay unchanged.
        val torahDate = start.clone() as JewishDate
        val refs = mutableListOf<String>()
        val eluls = mutableListOf<String>()
        // A days value of zero or less yields an empty list.
        for (i in 0 until days) {
            // The month's length goes in with the day, so the portion can depend on whether the
            // month has 29 or 30 days.
            refs += TehillimSchedule.portionFor(
                torahDate.jewishDayOfMonth, torahDate.daysInJewishMonth,
            ).sefariaRef
            if (includeElul) {
                ElulTehillim.portionFor(torahDate.jewishMonth, torahDate.jewishDayOfMonth)
                    ?.let { eluls += it.sefariaRef }
            }
            // Steps by Jewish calendar rules, crossing month and year ends.
            torahDate.forward(Calendar.DATE, 1)
        }
        // The Elul portions and the daily cycle can list the same ref; keep each once.
        return (refs + eluls).distinct()
    }

    /** The Saturdays from [start]'s week onward for [weeks] weeks. */
    fun shabbatDates(start: LocalDate, weeks: Int): List<LocalDate> {
        // A Saturday start counts as the first week; a Wednesday start begins with the following
        // Saturday.
        val saturday = start.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
        return (0 until weeks).map { saturday.plusWeeks(it.toLong()) }
    }

    /**
     * The special-reading refs for the next [days] days: Torah, maftir and haftarah
     * (each possibly several refs joined by "||"), plus the Megillah when there is one.
     */
    fun specialRefs(start: LocalDate, days: Int, israel: Boolean, nusach: Nusach): List<String> =
        (0 until days)
            .flatMap { offset ->
                val day = start.plusDays(offset.toLong())
                // A day with no special reading adds no refs.
                val reading = SpecialReadings.forDate(day, israel, nusach) ?: return@flatMap emptyList()
                listOfNotNull(reading.torah, reading.maftir, reading.haftarah).flatMap { it.ref.split("||") } +
                    listOfNotNull(reading.megillah?.let { SpecialReadings.megillahRef(it.ref) })
            }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
}
