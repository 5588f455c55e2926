/* The calendar screen as the launcher starts it: month steps, the day sheet, its links, the setup checklist. */
package com.cyvilin.ui.calendar

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.cyvilin.click
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.freshViewModelFactory
import com.cyvilin.nodes
import com.cyvilin.settle
import com.cyvilin.texts
import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarActivityTest {
    /**
     * A getter, so each use reads the Application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // The view-model factory keeps the first test's Application in a static field; each test
    // here runs on a new one, so the field is cleared (a real process has one Application).
    @Before
    fun letGoOfTheFirstApplication() {
        // Runs before each test, ahead of any activity start that would build a view model.
        freshViewModelFactory()
    }

    /**
     * setup() takes the activity through create, start and resume, and settle() then lets the
     * first frames compose before the test reads any texts.
     */
    private fun start(intent: Intent = Intent(app, CalendarActivity::class.java)): CalendarActivity =
        Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get().also { settle() }

    /** Waits for the day sheet, which is computed off the main thread. */
    private fun CalendarActivity.awaitSheet(text: String) {
        // Polls up to 100 times, 30 ms apart, settling the UI on each pass. It returns as soon as
        // any text on screen contains the wanted one.
        repeat(100) { if (texts().any { text in it }) return; Thread.sleep(30); settle(30) }
        // On timeout, the message lists every text on screen so the failure shows what was there
        // instead.
        throw AssertionError("no \"$text\" in ${texts()}")
    }

    /** Clicks the innermost clickable node holding [label] (the sheet itself is clickable too). */
    private fun CalendarActivity.tap(label: String) {
        // own reads a node's Text property as plain strings, or an empty list when the node has
        // none.
        val own = { n: SemanticsNode -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        // A node matches when it is clickable and the label is in its own text or in a direct
        // child's text. Of all the matches, the last one gets the click.
        nodes().last { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && (own(n) + n.children.flatMap(own)).any { label in it }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        // Settles after the click so the next read sees what the click changed.
        settle()
    }

    /**
     * For example, a date in March 2024 gives "March 2024", the title shown above the Gregorian
     * grid.
     */
    private fun monthTitle(d: LocalDate) = d.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + d.year

    @Test
    fun aStepForwardShowsTheNextMonth() {
        val screen = start()
        screen.click("ע") // to the Gregorian grid
        // The expected title is built from today's date, so the check holds on whatever day the
        // test runs.
        assertTrue(monthTitle(LocalDate.now()) in screen.texts())
        screen.click("›")
        assertTrue(monthTitle(LocalDate.now().plusMonths(1)) in screen.texts())
        // Two steps back from the next month land on the month before the current one.
        screen.click("‹"); screen.click("‹")
        assertTrue(monthTitle(LocalDate.now().minusMonths(1)) in screen.texts())
    }

    @Test
    fun aDayTapShowsThatDaysSheetWithItsZmanim() {
        // A fixed Jerusalem location gives the day sheet zmanim to show.
        runBlocking { UserPreferencesRepository(app).updateZmanimManualLocation("Jerusalem", 31.778, 35.235) }
        val screen = start()
        // jumpTo(false, 2024, 3) puts the Gregorian grid on March 2024.
        screen.vm.jumpTo(false, 2024, 3); settle()
        // 8 March 2024 was 28 Adar I 5784 (1 Adar II fell on 11 March).
        val cell = screen.nodes().first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.children.map { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text } .take(2) == listOf("8", "28")
        }
        // The cell found is the clickable node whose first two child texts are the Gregorian day 8
        // and the Hebrew day 28.
        cell.config[SemanticsActions.OnClick].action!!.invoke(); settle()
        // The sheet is computed off the main thread, so the test waits for its Hebrew date to
        // appear.
        screen.awaitSheet("28 Adar I, 5784")
        // The expected sunrise is computed separately for the same coordinates in the device zone
        // and formatted as h:mm a. Calendar months are zero-based, so 2 is March.
        val sunrise = ComplexZmanimCalendar(GeoLocation("J", 31.778, 35.235, 0.0, TimeZone.getDefault())).run {
            calendar.set(2024, 2, 8); SimpleDateFormat("h:mm a", Locale.getDefault()).format(sunrise)
        }
        // The label and the time must each be a whole text on screen. On failure the message
        // prints every text.
        assertTrue(screen.texts().toString(), listOf("Sunrise", sunrise).all { it in screen.texts() })
    }

    @Test
    fun theSheetsLinksStartWhatTheyName() {
        // A "date" extra opens that day's sheet.
        val screen = start(Intent(app, CalendarActivity::class.java).putExtra("date", "2024-03-08"))
        // The date extra by itself has to open the sheet for 8 March 2024.
        screen.awaitSheet("28 Adar I, 5784")
        // The Tehillim link opens the reader in learning mode for the sheet's day, 2024-03-08, not
        // for today.
        screen.tap("Daily Tehillim")
        shadowOf(app).nextStartedActivity.let {
            assertEquals("com.cyvilin.ui.reader.TextReaderActivity", it.component!!.className)
            assertEquals("learning", it.getStringExtra("mode"))
            assertEquals("TEHILIM", it.getStringExtra("segment"))
            assertEquals("2024-03-08", it.getStringExtra("advanced_date"))
            assertEquals("ENGLISH", it.getStringExtra("lang"))
        }
        // The personal-date link opens settings with the sheet's Hebrew date passed as year 5784,
        // month 12 and day 28.
        screen.tap("+ Add a personal date")
        shadowOf(app).nextStartedActivity.let {
            assertEquals("com.cyvilin.ui.settings.SettingsActivity", it.component!!.className)
            // getIntExtra defaults to 0, so a missing extra shows up as 0 and fails the match.
            assertEquals(listOf(5784, 12, 28), listOf("year", "month", "day").map { k -> it.getIntExtra("personal_hebrew_$k", 0) })
        }
        screen.click("⚙")
        assertEquals("com.cyvilin.ui.settings.SettingsActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSetupChecklistClosesAndStaysClosed() {
        val screen = start()
        // Polls for up to 50 passes of 20 ms for the checklist, which can appear after the first
        // frame.
        repeat(50) { if ("Quick setup" in screen.texts()) return@repeat; Thread.sleep(20); settle(20) }
        assertTrue("Quick setup" in screen.texts())
        // Later dismisses the checklist, and the next poll waits for it to leave the screen.
        screen.click("Later")
        repeat(50) { if ("Quick setup" !in screen.texts()) return@repeat; Thread.sleep(20); settle(20) }
        assertFalse("Quick setup" in screen.texts())
        // A second activity is started in the same test. It must read the dismissal from storage
        // and not show the checklist again.
        val again = start()
        // Gives the second screen time to load its state before the check.
        Thread.sleep(200); settle()
        assertFalse("Quick setup" in again.texts())
    }
}
