package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishDate

/**
 * The added Tehillim of the Elul season: three psalms a day from 1 Elul, going on through the
 * Ten Days of Repentance, and the rest of the book on Yom Kippur. Null outside the season.
 */
object ElulTehillim {
    fun portionFor(jewishMonth: Int, day: Int): TehillimPortion? {
        val index = when {
            jewishMonth == JewishDate.ELUL && day in 1..29 -> day - 1
            jewishMonth == JewishDate.TISHREI && day in 1..9 -> 29 + day - 1
            jewishMonth == JewishDate.TISHREI && day == 10 -> return TehillimPortion("Psalms.115-150", 115, 150)
            else -> return null
        }
        val first = index * 3 + 1
        return TehillimPortion("Psalms.$first-${first + 2}", first, first + 2)
    }
}
