package com.cyvilin.data

import java.time.LocalDate

/**
 * One agenda row: a resolved occurrence of a personal date, with its Hebrew
 * year, Gregorian date, days until it, kind, optional milestone and count.
 */
data class AgendaItem(
    val entry: PersonalDate,
    val hebrewYear: Int,
    val date: LocalDate,
    val daysAway: Int,
    val kind: Kind,
    val milestone: Milestone?,
    val count: Int,
) {
    enum class Kind { TODAY, BEGINS_TONIGHT, UPCOMING }

    /** Key combining the entry id and the Hebrew year. */
    val key: String get() = keyOf(entry.id, hebrewYear)

    companion object {
        /** Builds the key for an entry id in a given Hebrew year. */
        fun keyOf(entryId: String, hebrewYear: Int): String = "$entryId@$hebrewYear"
    }
}
