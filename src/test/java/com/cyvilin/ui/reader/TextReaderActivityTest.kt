/* The text reader opened as its senders open it, against the text stand-in; and the rules it rests on. */
package com.cyvilin.ui.reader

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.ElulTehillim
import com.cyvilin.data.LearningPick
import com.cyvilin.data.Nusach
import com.cyvilin.data.SegmentPortion
import com.cyvilin.data.SegmentPortions
import com.cyvilin.await
import com.cyvilin.click
import com.cyvilin.nodes
import com.cyvilin.startStandIn
import com.cyvilin.texts
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextReaderActivityTest {
    private val standIn = startStandIn()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = standIn.stop()

    // The extras as the day sheet's daySheetReader puts them.
    private fun daySheet(mode: String, ref: String, title: String, date: String = "", segment: String? = null,
                         aliyot: List<String> = emptyList()) =
        Intent(app, TextReaderActivity::class.java)
            .putExtra("mode", mode).putExtra("ref", ref).putExtra("title", title)
            .putExtra("lang", "ENGLISH").putExtra("nikkud", true).putExtra("teamim", false)
            .putExtra("diaspora", true).putExtra("elul_ref", "").putExtra("advanced_date", date)
            .apply { if (segment != null) putExtra("segment", segment) }
            .putStringArrayListExtra("aliyot", ArrayList(aliyot))

    // Starts the reader and waits (a few seconds at most) until [expected] is shown.
    private fun open(intent: Intent, expected: String): TextReaderActivity =
        Robolectric.buildActivity(TextReaderActivity::class.java, intent).setup().get().await(expected)

    @Test
    fun learningOpensTheDaysPickWithItsTabs() {
        // 1 Tishrei 5787 (12 Sep 2026): the first day's psalms, 1-9.
        val psalms = open(daySheet("learning", "", "Tehilim", "2026-09-12", "TEHILIM"), "Happy is the one who walks").texts()
        // The tabs are the picks the settings keep (by default Tehilim and Parsha).
        assertTrue(psalms.containsAll(listOf("Tehilim", "Parsha")))
        assertTrue("Psalm 1" in psalms)
        assertFalse("Elul Tehillim" in psalms)
        // 1 Elul 5786 (14 Aug 2026): the Elul psalms follow the day's.
        val elul = open(daySheet("learning", "", "Tehilim", "2026-08-14", "TEHILIM"), "Happy is the one who walks")
        assertEquals(listOf(1, 2, 3), elul.vm.state.value.elulText?.chapters?.map { it.number })
        // Tuesday 6 Oct 2026, week of Bereshit: the third aliyah open, the first folded.
        val parsha = open(daySheet("learning", "", "Parsha", "2026-10-06", "PORTION"), "Shlishi").texts()
        assertFalse(parsha.any { "On the first day there was a great light" in it })
        open(daySheet("learning", "", "Haftarah", "2026-10-06", "HAFTARAH"), "Listen to the new song.")
        open(daySheet("learning", "", "Tanya", "2026-10-06", "TANYA"), "Chapter")
        // 5 Jan 2020 began Berakhot in the daf cycle.
        open(daySheet("learning", "", "Daf Yomi", "2020-01-05", "DAF"), "Berakhot 2a")
    }

    @Test
    fun aLearningTabOpensAgainWhereItWasLeft() {
        val reader = open(daySheet("learning", "", "Tehilim", "2026-09-12", "TEHILIM"), "Happy is the one who walks")
        // Psalm 4's heading to the top.
        reader.nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(6)
        reader.await("Psalm 5")
        fun psalms() = reader.texts().filter { it.startsWith("Psalm ") }
        val left = psalms()
        assertFalse("Psalm 1" in left)
        // The stand-in holds no reading for that day's Parsha.
        reader.click("Parsha")
        reader.await("No internet connection")
        reader.click("Tehilim")
        reader.await("Psalm 4")
        assertEquals(left, psalms())
    }

    @Test
    fun parshaShowsTheReadingItsSenderNames() {
        // Until the bar's toggle shows it by aliyot, a reading is shown by chapter.
        val shown = open(daySheet("parsha", "Genesis.1.1-6.8", "Bereshit", aliyot = listOf(
            "Genesis 1:1-2:3", "Genesis 2:4-2:19", "Genesis 2:20-3:21")), "Chapter 1").texts()
        assertTrue("Bereshit" in shown)
        assertTrue(shown.any { "On the first day there was a great light" in it })
    }

    @Test
    fun tefillahJoinsItsRefsUnderTheirTitlesWithTheNote() {
        val widget = Intent(app, TextReaderActivity::class.java).putExtra("mode", "tefillah")
            .putExtra("ref", "Siddur Ashkenaz, Weekday, Shacharit, Modeh Ani||Siddur Ashkenaz, Weekday, Shacharit, Ashrei")
            .putExtra("title", "Shacharit").putExtra("lang", "ENGLISH").putExtra("nikkud", true)
            .putExtra("teamim", false).putExtra("diaspora", true).putExtra("note", "From Nusach Sefard")
        val shown = open(widget, "they will praise yet every day.").texts()
        assertTrue(shown.any { "I give thanks for this morning" in it })
        assertTrue("From Nusach Sefard" in shown)
        open(TextReaderActivity.havdalahIntent(app, Nusach.ASHKENAZ, CalendarLanguage.ENGLISH),
            "Blessed is the one who parts Shabbat from the week.")
    }

    @Test
    fun siddurTurnsTheDaySheetsKeyIntoItsText() {
        open(daySheet("siddur", "havdalah", "Havdalah"), "Attend, friends, and let us part.")
        open(daySheet("siddur", "BIRKAT_HAMAZON", "Birkat HaMazon"), "Let us bless for the bread we ate")
    }

    @Test
    fun offlineACachedTextStillShowsAndAnotherShowsTheError() {
        open(daySheet("parsha", "Genesis.2", "Genesis 2"), "On the second day the man built")
        standIn.stop()
        open(daySheet("parsha", "Genesis.2", "Genesis 2"), "On the second day the man built")
        open(daySheet("parsha", "Genesis.3", "Genesis 3"), "No internet connection")
    }

    @Test
    fun theDaysAliyahAndTheElulPsalms() {
        fun openAliyah(date: LocalDate) = (SegmentPortions.portion(LearningPick.PORTION, date, 1, 30,
            com.cyvilin.data.ParshaRef("Genesis.1.1-6.8", "", "Bereshit", "", List(7) { "Genesis 1:${it + 1}" }),
            null, null, "", false) as SegmentPortion.Text).openAliyah
        assertEquals(1, openAliyah(LocalDate.of(2026, 10, 5)))  // Monday: Sheni
        assertEquals(2, openAliyah(LocalDate.of(2026, 10, 6)))  // Tuesday: Shlishi
        assertEquals(6, openAliyah(LocalDate.of(2026, 10, 10))) // Shabbat: Shevi'i
        // Three psalms a day from 1 Elul on; none after the season.
        assertEquals("Psalms.1-3", ElulTehillim.portionFor(JewishDate.ELUL, 1)?.sefariaRef)
        assertEquals("Psalms.85-87", ElulTehillim.portionFor(JewishDate.ELUL, 29)?.sefariaRef)
        assertEquals(null, ElulTehillim.portionFor(JewishDate.TISHREI, 15))
    }
}
