package com.cyvilin.ui.reader

import com.cyvilin.data.LearningPick
import java.time.LocalDate

/**
 * Keeps one saved reader position per [LearningPick] for a single day.
 *
 * [day] is the day the saved positions belong to. The store clears itself
 * whenever [onDay] is called with a different date.
 */
class SegmentStore<T> {
    private val saved = HashMap<LearningPick, T>()
    var day: LocalDate? = null
        private set

    /** Call before using (or saving) a position for [date]; resets the store when the day changed. Returns true on reset. */
    fun onDay(date: LocalDate): Boolean {
        // The first call always resets, because day starts null and a date never equals null.
        if (date == day) return false
        saved.clear()
        day = date
        return true
    }

    fun save(pick: LearningPick, value: T) {
        saved[pick] = value
    }

    /** Drop one segment's position. */
    fun drop(pick: LearningPick) {
        saved.remove(pick)
    }

    /**
     * Null means no saved position, or a stored null when T is nullable.
     */
    fun restore(pick: LearningPick): T? = saved[pick]

    /** Records [date] as the current day if no day is known yet. */
    fun dayIfUnknown(date: LocalDate) {
        // Unlike onDay, this never clears positions already saved.
        if (day == null) day = date
    }
}
