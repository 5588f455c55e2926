/* The data rules the learning relies on: the Tehillim cycles, the aliyot of a reading, the nearest city. */
package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Checks the schedule lookups against fixed examples. These cover monthly Tehillim by day and
 * month length, the Elul cycle of three psalms a day, AliyotPartitioner's verse split and aliyah
 * names, and CityDatabase's nearest-city and Hebrew-name lookups.
 */
class ScheduleRulesTest {

    @Test
    fun monthlyTehillimFollowsTheDayOfTheMonth() {
        assertEquals("Psalms.1-9", TehillimSchedule.portionFor(1, 30).sefariaRef)
        // Psalm 119 spans two days: day 25 takes verses 1–96 and day 26 takes 97–176, as the label
        // below shows.
        assertEquals("Psalms.119.1-96", TehillimSchedule.portionFor(25, 30).sefariaRef)
        assertEquals("Psalms.140-144", TehillimSchedule.portionFor(29, 30).sefariaRef)
        // A 29-day month finishes the book on the 29th.
        assertEquals("Psalms.140-150", TehillimSchedule.portionFor(29, 29).sefariaRef)
        assertEquals("Tehillim 119:97–176", ReaderButtons.tehillimLabel(TehillimSchedule.portionFor(26, 30), false))
    }

    @Test
    fun elulAddsThreePsalmsADayUntilYomKippur() {
        // Three a day means Elul 29 ends at 29 × 3 = 87, and Tishrei 1 goes on with 88–90. By
        // Tishrei 9 that reaches 114, so Tishrei 10 takes everything left, 115–150. Months outside
        // the cycle give null.
        assertEquals("Psalms.1-3", ElulTehillim.portionFor(JewishDate.ELUL, 1)!!.sefariaRef)
        assertEquals("Psalms.85-87", ElulTehillim.portionFor(JewishDate.ELUL, 29)!!.sefariaRef)
        assertEquals("Psalms.88-90", ElulTehillim.portionFor(JewishDate.TISHREI, 1)!!.sefariaRef)
        assertEquals("Psalms.115-150", ElulTehillim.portionFor(JewishDate.TISHREI, 10)!!.sefariaRef)
        assertNull(ElulTehillim.portionFor(JewishDate.CHESHVAN, 1))
    }

    @Test
    fun aReadingSplitsAlongItsAliyot() {
        val chapters = listOf(
            Chapter(1, (1..31).map { Verse(it, "he", "en") }),
            Chapter(2, (1..3).map { Verse(it, "he", "en") }),
        )
        // The three refs use different forms: a full range, a range whose end is only a verse of
        // the same chapter, and a dotted range crossing into chapter 2. That last one gives
        // 1:24–31 (eight verses) plus 2:1–3 (three), so eleven.
        val parts = AliyotPartitioner.partition(chapters, listOf("Genesis 1:1-1:13", "Genesis 1:14-23", "Genesis.1.24-2.3"))
        assertEquals(listOf(13, 10, 11), parts.map { it.verses.size })
        assertEquals(AliyotPartitioner.TaggedVerse(2, Verse(3, "he", "en")), parts[2].verses.last())
        // A bare book name with no verse range gives no parts.
        assertTrue(AliyotPartitioner.partition(chapters, listOf("Genesis")).isEmpty())
        // The index counts from zero, so index 2 of 7 is the third aliyah. Index 7, one past the
        // seventh, names Maftir.
        assertEquals("Shlishi", AliyotPartitioner.aliyahName(2, 7, false))
        assertEquals("מפטיר", AliyotPartitioner.aliyahName(7, 7, true))
    }

    @Test
    fun theNearestCityIsTheClosestListedOne() {
        assertEquals("Jerusalem", CityDatabase.findNearest(31.78, 35.23).name)
        assertEquals("Lakewood", CityDatabase.findNearest(40.09, -74.22).name)
        // The Hebrew name is looked up by the "city, country" form of the name.
        assertEquals("ירושלים", CityDatabase.hebrewNameFor("Jerusalem, Israel"))
    }
}
