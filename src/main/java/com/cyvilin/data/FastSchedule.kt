package com.cyvilin.data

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
        7 -> FastKind.MAJOR
        13 -> FastKind.MAJOR
        // Every unlisted index, negatives included, returns null.
        6, 11, 22, 24 -> FastKind.MINOR
        else -> null
    }

    /** Label for a fast's time range, e.g. "(begin–end)". */
    fun label(begin: String, end: String): String {
        // Joins with an en dash and no spaces, so "18:02" and "19:10" give "(18:02–19:10)".
        return "($begin–$end)"
    }
}
