package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar

/**
 * Maps a holiday index to one of two fast categories.
 *
 * Major fasts: indices 7 and 13.
 * Minor fasts: indices 6, 11, 22 and 24.
 */
object FastSchedule {
    /**
     * Returns the [FastKind] for the given holiday index, or null if
     * the holiday isn't a fast.
     */
    fun kindFor(yomTovIndex: Int): FastKind? = when (yomTovIndex) {
        JewishCalendar.TISHA_BEAV -> FastKind.MAJOR
        JewishCalendar.YOM_KIPPUR -> FastKind.MAJOR
        // Every unlisted index, negatives included, returns null.
        JewishCalendar.SEVENTEEN_OF_TAMMUZ, JewishCalendar.FAST_OF_GEDALYAH, JewishCalendar.TENTH_OF_TEVES,
        JewishCalendar.FAST_OF_ESTHER -> FastKind.MINOR
        else -> null
    }

    /** Label for a fast's time range, e.g. "(begin–end)". */
    fun label(begin: String, end: String): String {
        // Joins with an en dash and no spaces, so "18:02" and "19:10" give "(18:02–19:10)".
        return "($begin–$end)"
    }
}
