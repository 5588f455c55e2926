/* The settings jobs as SettingsActivity joins them: options, zmanim, shul times, personal dates, backup. */
package com.cyvilin.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.cyvilin.click
import com.cyvilin.data.Anchor
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.HebrewDay
import com.cyvilin.data.Nusach
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalDate
import com.cyvilin.data.ShulDay
import com.cyvilin.nodes
import com.cyvilin.settle
import com.cyvilin.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.io.File
import java.time.LocalDate

/**
 * Each test starts a fresh settings screen on its own store through start(). It acts through the
 * Compose semantics tree by clicking, typing or invoking actions. It then waits with stored()
 * until the store shows the change before checking the screen.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : SettingsTesting() {
    /** Clicks [label] (also deep inside a button, as in a floating one) and lets the screen change. */
    private fun Activity.go(label: String) {
        // The recursive texts() below matches the label as a substring in the node or in any of
        // its descendants, so a container also matches. Taking the last match picks the one listed
        // latest in nodes().
        nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null && it.texts().any { t -> label in t } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Gives the screen time to change (a new page or sheet) before the next lookup reads the
        // tree.
        settle(1500)
    }

    /**
     * A text field is found by a label held in its children, not by its own text, so an empty
     * field still matches. Matching is by substring, so "Minute" also matches a field labelled
     * "Minutes", and the first field in tree order wins.
     */
    private fun Activity.field(label: String): SemanticsNode = nodes().first { n ->
        n.config.getOrNull(SemanticsActions.SetText) != null && n.children.any { c -> c.texts().any { label in it } }
    }

    /**
     * Gathers the Text and ContentDescription of this node and then of every descendant, depth
     * first, into one flat list.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + children.flatMap { it.texts() }

    private fun Activity.type(label: String, text: String) {
        // SetText replaces the whole content of the field, so typing "30" over "-20" leaves "30"
        // and not "-2030".
        field(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /**
     * Unlike go(), the label must equal one of the node's texts exactly. A node counts as enabled
     * when it carries no Disabled property.
     */
    private fun Activity.enabled(label: String): Boolean = nodes().first { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null && n.texts().any { label == it }
    }.config.getOrNull(SemanticsProperties.Disabled) == null

    /** Clicks [label] in the dialog shown last (dialogs have windows of their own). */
    private fun dialogClick(label: String) {
        // A dialog's content sits in a window of its own, so its Compose roots are found by
        // walking the dialog's view tree rather than through the activity's nodes().
        fun roots(v: View): List<ViewRootForTest> = when (v) {
            is ViewRootForTest -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Matching here is exact, so the dialog's "Delete" button is chosen. The screen's own
        // "Delete" button lives in another window and is never searched.
        roots(ShadowDialog.getLatestDialog().window!!.decorView)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .first { it.config.getOrNull(SemanticsActions.OnClick) != null && it.texts().any { t -> t == label } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle(1000)
    }

    @Test
    fun eachOptionWritesItsSettingAndTheScreenShowsIt() {
        val a = start()
        a.click("Chabad")
        stored { it.nusach == Nusach.CHABAD }
        a.click("Candle lighting before sunset +")
        // A fresh store starts each test, so one press of + lands on 19, and the later − in the
        // export test brings it back to 18.
        stored { it.candleLightingOffsetMinutes == 19 }
        assertTrue("Candle lighting before sunset: 19 min" in a.texts())
        a.click("Omer count")
        // The Omer switch is on in a fresh store, so one click turns it off.
        stored { !it.showOmer }
        a.click("עברית")
        stored { it.language == CalendarLanguage.HEBREW }
        // The heading now shows in Hebrew, which shows that the language choice reaches the screen
        // as well as the store.
        assertTrue("הגדרות" in a.texts())
    }

    @Test
    fun theSteppersStopAtTheEndsOfTheirRanges() {
        val a = start()
        // Puts both steppers at their range ends directly through the view model, so that a single
        // press past each end can be tested.
        vm.edit { updateCandleLightingOffset(0); updateReaderTextSize(40f) }
        stored { it.candleLightingOffsetMinutes == 0 && it.readerTextSizeSp == 40f }
        a.click("Candle lighting before sunset −")
        a.click("Reader text size +")
        // The store takes writes in order: once this later one shows, the two before it are in.
        a.click("Omer count")
        val p = stored { !it.showOmer }
        // Neither value moved: − at 0 stays 0 and + at 40 stays 40.
        assertEquals(listOf(0, 40f), listOf(p.candleLightingOffsetMinutes, p.readerTextSizeSp))
        assertTrue("Candle lighting before sunset: 0 min" in a.texts())
    }

    @Test
    fun zmanimSelectionChoosesWhichShow() {
        val a = start()
        a.click("Choose zmanim")
        a.click("Plag HaMincha")
        val p = stored { "plag_hamincha" !in it.selectedZmanim }
        // Only the zman that was clicked leaves the selection, and chatzot is still in it.
        assertTrue("chatzot" in p.selectedZmanim)
    }

    @Test
    fun shulTimesAreAddedEditedAndDeleted() {
        val a = start()
        a.go("Shul times")
        a.go("Add")
        a.type("Label", "Mincha")
        a.type("Minutes", "-20")
        // Picks the anchor. No day was chosen, and the saved line comes out with EVE, as the next
        // assertion checks.
        a.click("candle lighting")
        a.go("Save")
        val line = stored { it.shulTimes.size == 1 }.shulTimes[0]
        // The anchor is nullable here (anchor?), so a line can be saved without an anchor.
        assertEquals(listOf("Mincha", "EVE", "CANDLE_LIGHTING", "-20"), listOf(line.label, line.day.name, line.anchor?.name, "${line.minutes}"))
        // The list shows the offset with a spaced minus sign, as "− 20".
        assertTrue(a.texts().any { "Eve · candle lighting − 20" in it })

        // Clicking the saved line by its label opens it again in the editor.
        a.go("Mincha")
        a.click("Day")
        a.click("havdalah")
        a.type("Minutes", "30")
        a.go("Save")
        // singleOrNull checks that the edit replaced the line rather than adding a second one.
        stored { it.shulTimes.singleOrNull()?.let { l -> l.day == ShulDay.DAY && l.anchor == Anchor.HAVDALAH && l.minutes == 30 } == true }

        // A fixed time (the first switch) shows on the list with no city set.
        a.go("Mincha")
        // The first toggleable node is the fixed-time switch. Its click action is invoked
        // directly.
        a.nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        a.type("Hour", "13")
        a.type("Minute", "00")
        a.go("Save")
        // Hour "13" and minute "00" are joined into the stored time "13:00".
        stored { it.shulTimes.singleOrNull()?.time == "13:00" }
        assertTrue(a.texts().any { "Day · 13:00" in it })

        a.go("Mincha")
        a.go("Delete")
        stored { it.shulTimes.isEmpty() }
    }

    @Test
    fun aHandedOverHebrewDateOpensTheEditorFilledAndItsChecksRefuseBadInput() {
        // In the Hebrew calendar's numbering used here, month 7 is Tishrei, so the editor opens on
        // 10 Tishrei 5786.
        var a = start(SettingsActivity.newPersonalDateIntent(app, HebrewDay(5786, 7, 10)))
        settle(1500)
        fun shown() = a.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }
        // There are four editable fields in order: name (empty), day, month and year.
        assertEquals(listOf("", "10", "Tishrei", "5786"), shown())
        assertFalse(a.enabled("Save"))          // no name
        a.type("Name", "Sarah")
        a.type("Year", "12")
        assertFalse(a.enabled("Save"))          // year out of range
        // A rotation keeps the typed year with its refusal.
        a = controller.recreate().get().also { settle(1500) }
        // After the recreation, the name and the refused year of 12 are both still in the fields.
        assertEquals(listOf("Sarah", "10", "Tishrei", "12"), shown())
        a.type("Year", "5785")
        a.go("Save")
        val d = stored { it.personalDates.size == 1 }.personalDates[0]
        // No occasion was picked, and the saved date comes out as YAHRZEIT.
        assertEquals(listOf("Sarah", "YAHRZEIT"), listOf(d.name, d.occasion.name))
        assertEquals(HebrewDay(5785, 7, 10), d.hebrew)

        a.go("Sarah")
        a.click("Birthday")
        // Sets the reminder lead to one day, which the check below reads as leadDays == 1.
        a.click("1 days")
        a.go("Save")
        stored { it.personalDates.singleOrNull()?.let { p -> p.occasion == Occasion.BIRTHDAY && p.leadDays == 1 } == true }
    }

    @Test
    fun aGregorianDateTurnedAfterSunsetMovesToTheNextHebrewDayAndIsDeleted() {
        // Stored as the editor saves a Gregorian date (its date picker is a dialog too heavy to
        // draw here): 10 March 2024, before sunset.
        val a = start(SettingsActivity.newRouteIntent(app, "personal_dates"))
        // Converts a Gregorian date to a HebrewDay through kosherjava's JewishDate, and so gives
        // the expected value independently of the editor.
        fun hebrewOf(d: LocalDate) = JewishDate(d).let { HebrewDay(it.jewishYear, it.jewishMonth, it.jewishDayOfMonth) }
        vm.savePersonalDate(
            PersonalDate("d1", "Dad", Occasion.YAHRZEIT, hebrew = hebrewOf(LocalDate.of(2024, 3, 10)), gregorian = "2024-03-10"),
        )
        stored { it.personalDates.size == 1 }
        a.go("Dad")
        assertTrue("2024-03-10" in a.texts())
        a.click("After sunset")
        a.go("Save")
        val d = stored { it.personalDates.singleOrNull()?.afterSunset == true }.personalDates[0]
        // Marking the date after sunset moves it to the Hebrew day of the next civil day, 11 March
        // 2024.
        assertEquals(hebrewOf(LocalDate.of(2024, 3, 11)), d.hebrew)

        a.click("Delete")
        // The screen's Delete only opens a confirmation dialog, and the entry goes only once the
        // dialog's own Delete is pressed.
        dialogClick("Delete")
        stored { it.personalDates.isEmpty() }
    }

    @Test
    fun theWholeSettingsAreExportedToAFileAndImportedBack() {
        val a = start()
        a.click("Candle lighting before sunset +")
        stored { it.candleLightingOffsetMinutes == 19 }
        val file = File(app.cacheDir, "backup.json")
        a.click("Export settings file")
        // Stands in for the system file picker by returning this file's uri to the export request.
        answer(a, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(file))
        // The file is written in the background, so this polls until it has content, for at most
        // 100 rounds.
        repeat(100) { if (file.length() == 0L) { settle(30); Thread.sleep(20) } }
        // The exported JSON holds the setting under the key candle_lighting_offset.
        assertTrue(file.readText().contains("candle_lighting_offset"))
        repeat(100) { if ("Settings saved" !in a.texts()) { settle(30); Thread.sleep(20) } }
        assertTrue("Settings saved" in a.texts())

        a.click("Candle lighting before sunset −")
        // Moves the value away from the exported 19, so that the import can be seen to restore it.
        stored { it.candleLightingOffsetMinutes == 18 }
        a.click("Import settings file")
        answer(a, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
        stored { it.candleLightingOffsetMinutes == 19 }
    }

    /** The file picker's answer to the activity's last request. */
    private fun answer(a: Activity, action: String, uri: Uri) {
        // Robolectric records the activity's last request for a result. The action check makes
        // sure that the export and import requests are not mixed up.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // Delivers RESULT_OK with the file's uri back to that request, as a picker would.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
