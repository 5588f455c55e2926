package com.cyvilin.data

/**
 * The monthly cycle of Tehillim: the whole book by the days of the Hebrew month, Psalm 119 split
 * over the 25th and 26th. In a 29-day month the 29th also reads the 30th's portion.
 */
object TehillimSchedule {
    // first and last chapter of each day 1..30; 0 marks the two halves of Psalm 119
    private val DAYS = listOf(
        1 to 9, 10 to 17, 18 to 22, 23 to 28, 29 to 34, 35 to 38, 39 to 43, 44 to 48, 49 to 54,
        55 to 59, 60 to 65, 66 to 68, 69 to 71, 72 to 76, 77 to 78, 79 to 82, 83 to 87, 88 to 89,
        90 to 96, 97 to 103, 104 to 105, 106 to 107, 108 to 112, 113 to 118, 0 to 0, 0 to 0,
        120 to 134, 135 to 139, 140 to 144, 145 to 150,
    )

    fun portionFor(hebrewDay: Int, daysInMonth: Int): TehillimPortion = when (val day = hebrewDay.coerceIn(1, 30)) {
        25 -> TehillimPortion("Psalms.119.1-96", 119, 119)
        26 -> TehillimPortion("Psalms.119.97-176", 119, 119)
        else -> {
            val first = DAYS[day - 1].first
            val last = if (day == 29 && daysInMonth == 29) 150 else DAYS[day - 1].second
            TehillimPortion("Psalms.$first-$last", first, last)
        }
    }
}
