/* The reader's controls driven as a user would (bar chips, the dial, a pinch, a long press, a pull),
   against the text stand-in; and the rules they rest on. */
package com.cyvilin.ui.reader

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import com.cyvilin.await
import com.cyvilin.click
import com.cyvilin.data.ReaderWindows
import com.cyvilin.data.SefariaText
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.freshViewModelFactory
import com.cyvilin.nodes
import com.cyvilin.settle
import com.cyvilin.startStandIn
import com.cyvilin.texts
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
class ReaderControlsTest {
    /**
     * The server starts when the test instance is built, before any reader is opened, and stop()
     * ends it after each test.
     */
    private val standIn = startStandIn()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = standIn.stop()

    /**
     * Builds a parsha-mode intent where the ref doubles as the title. Nikkud starts on and teamim
     * off, and lang chooses ENGLISH or HEBREW text.
     */
    private fun parsha(ref: String, lang: String = "ENGLISH") = Intent(app, TextReaderActivity::class.java)
        .putExtra("mode", "parsha").putExtra("ref", ref).putExtra("title", ref).putExtra("lang", lang)
        .putExtra("nikkud", true).putExtra("teamim", false).putExtra("diaspora", true)

    /**
     * Walks the view tree and collects the Compose roots, which receive the raw MotionEvents sent
     * by touch().
     */
    private fun View.roots(): List<View> = when {
        this is ViewRootForTest -> listOf(this)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).roots() }
        else -> emptyList()
    }

    /**
     * Starts the reader and waits until the expected text is on screen, then returns the activity.
     */
    private fun open(intent: Intent, expected: String) =
        Robolectric.buildActivity(TextReaderActivity::class.java, intent).setup().get().await(expected)

    /**
     * Picks the first node whose text contains the string, even as part of a longer text, so it
     * can be an outer node.
     */
    private fun TextReaderActivity.node(text: String): SemanticsNode = nodes().first { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text }
    }

    // Sends touches to the Compose view: each step is a list of pointer positions, held for [holdMs].
    private fun TextReaderActivity.touch(steps: List<List<Pair<Float, Float>>>, holdMs: Long = 0) {
        // Every event goes to the first Compose root found in the window.
        val view = window.decorView.roots().first()
        // All the events share one down time, start, so they form one gesture.
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, ps: List<Pair<Float, Float>>) {
            // Pointer ids are the list indices 0, 1, and so on, so each finger keeps the same id
            // through the gesture.
            val props = ps.indices.map { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = ps.map { (x, y) -> MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f; size = 1f } }
            // The arguments after the coordinates are metaState 0, buttonState 0, x and y
            // precision 1, then deviceId, edgeFlags, source and flags, all 0.
            view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, ps.size,
                props.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
            // Settles 30 ms after each event so Compose handles it before the next one arrives.
            settle(30)
        }
        val first = steps.first()
        // The gesture opens with one finger. A second finger joins with POINTER_DOWN, and the
        // pointer index 1 is shifted into the action bits.
        send(MotionEvent.ACTION_DOWN, first.take(1))
        if (first.size > 1) send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), first)
        // Every later step is a MOVE that carries all of its pointers.
        steps.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        // The long press's timeout runs off the main thread: wait for it in real time.
        repeat((holdMs / 100).toInt()) { Thread.sleep(100); settle(100) }
        val last = steps.last()
        // Lifting reverses the opening: the second finger goes up first, then the final UP carries
        // only the first pointer.
        if (last.size > 1) send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), last)
        send(MotionEvent.ACTION_UP, last.take(1))
    }

    /**
     * Returns the font size the text was laid out with, as the style's value, for example 18 for
     * 18 sp.
     */
    private fun TextReaderActivity.fontSize(text: String): Float {
        val results = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult adds the node's layout to the list passed to it.
        node(text).config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        return results.first().layoutInput.style.fontSize.value
    }

    @Test
    fun nikkudToggleStripsTheVowelPoints() {
        // Opens in Hebrew with nikkud on, so the pointed word is on screen.
        val reader = open(parsha("Genesis.1", "HEBREW"), "הָרִאשוֹן")
        // ▾ opens the options, and the ניקוד chip turns nikkud off. The test then waits for the
        // unpointed sentence and checks that the pointed word is gone.
        reader.click("▾")
        reader.click("ניקוד")
        reader.await("ביום הראשון היה אור גדול")
        assertFalse(reader.texts().any { "הָרִאשוֹן" in it })
    }

    @Test
    fun theDialOpensThePickedChapter() {
        val reader = open(parsha("Genesis.2"), "On the second day the man built")
        // Picking Bereshit in the dial opens the whole parsha, Genesis.1.1-6.8, under the title
        // Parashat Bereshit.
        reader.click("Jump to chapter or parsha")
        reader.await("Bereshit").click("Bereshit")
        reader.await("On the first day there was a great light")
        assertEquals("Genesis.1.1-6.8", reader.vm.state.value.openRef)
        assertTrue("Parashat Bereshit" in reader.texts())
    }

    @Test
    fun theDialsWholeChapterShowsTheScrollsLines() {
        val reader = open(parsha("Genesis.2"), "On the second day the man built")
        reader.click("Jump to chapter or parsha")
        // The chip itself: its panel, also clickable, holds it too.
        reader.await("Chapter").node("Chapter").config[SemanticsActions.OnClick].action!!.invoke()
        reader.await("↵").click("↵")
        reader.await("On the first day there was a great light")
        assertEquals("Genesis.1", reader.vm.state.value.openRef)
        reader.click("▾")
        // Tikkun switches the reader to the scroll's lines, so the unpointed sentence must appear.
        reader.await("Tikkun").click("Tikkun")
        // The scroll's lines are unpointed; Hebrew in place of them would keep its vowels.
        reader.await("ביום הראשון היה אור גדול")
    }

    @Test
    fun aPinchedSizeIsKeptForTheNextReader() {
        // The view-model factory keeps the first test's Application in a static field, so this
        // reader would save its text size in another test's settings.
        freshViewModelFactory()
        // The first reader opens at 18 sp.
        val first = open(parsha("Genesis.1"), "On the first day")
        assertEquals(18f, first.fontSize("On the first day"))
        val b = first.node("On the first day").boundsInRoot
        // 40 px below the text node's top edge, which keeps both fingers inside the text.
        val y = b.top + 40
        // Two fingers move apart to twice their distance.
        first.touch((0..10).map { i -> listOf(b.center.x - 50 - 5 * i to y, b.center.x + 50 + 5 * i to y) })
        // Allows 1.2 s for the pinch to settle.
        settle(1200)
        val zoomed = first.fontSize("On the first day")
        // The zoomed size must be above 30 sp, starting from 18.
        assertTrue("$zoomed", zoomed > 30f)
        // The settled size is saved, and the next reader opens with it.
        val repo = UserPreferencesRepository(app)
        // Saving trails the gesture, so this polls up to 30 times, 100 ms apart, for a stored size
        // above 30.
        val saved = (0 until 30).firstNotNullOfOrNull {
            settle(); Thread.sleep(100)
            runBlocking { repo.preferences.first() }.readerTextSizeSp.takeIf { it > 30f }
        }
        // The stored size must equal the one shown, and a new reader for the same ref must open at
        // that size.
        assertEquals(zoomed, saved)
        assertEquals(zoomed, open(parsha("Genesis.1"), "On the first day").fontSize("On the first day"))
    }

    @Test
    fun aLongPressListsTheVersesCommentaries() {
        val reader = open(parsha("Genesis.1"), "On the first day")
        val b = reader.node("On the first day").boundsInRoot
        // A one-finger hold of 1000 ms, 20 px right and 10 px down from the verse's top-left
        // corner, long enough to count as a long press.
        reader.touch(listOf(listOf(b.left + 20 to b.top + 10)), holdMs = 1000)
        // The list must name Ramban and Rashi, and picking Rashi shows Rashi's comment on the
        // verse.
        reader.await("Ramban")
        assertTrue(reader.texts().toString(), "Rashi" in reader.texts())
        reader.click("Rashi")
        reader.await("On the first day: to teach you that light came before everything.")
        // The sheet's ✕, not the bar's.
        reader.nodes().last { n -> n.children.any { "✕" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().toString() } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        // Closing the sheet with its ✕ leaves the view model's commentary null.
        assertEquals(null, reader.vm.commentary.value)
    }

    @Test
    fun aHoldPastAVersesLastWordListsThatVersesCommentaries() {
        val reader = open(parsha("Genesis.1"), "On the first day")
        val node = reader.node("On the first day")
        val layout = mutableListOf<TextLayoutResult>()
            .also { node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(it) }.first()
        // The blank after 1:1's last line; only 1:1 has Ramban in the stand-in.
        val line = layout.getLineForOffset(layout.layoutInput.text.indexOf("mountains."))
        // Finds the line that holds "mountains." and reads the text node's bounds on screen.
        val b = node.boundsInRoot
        // The hold lands 5 px inside the node's right edge, at the middle height of that line, in
        // the blank after the verse's last word.
        reader.touch(listOf(listOf(b.right - 5 to b.top + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2)), holdMs = 1000)
        // Ramban appears only if the hold is taken as belonging to 1:1.
        reader.await("Ramban")
    }

    @Test
    fun extendingAddsTheNextChapter() {
        val reader = open(parsha("Genesis.1"), "On the first day")
        // Invokes the extend action directly, the way a pull would.
        ExtendDownAction(reader)()
        // Two seconds of waits, settling each time, for the next chapter to load.
        repeat(20) { Thread.sleep(100); settle() }
        reader.await("On the second day the man built")
        // After extending, the text holds chapters 1 and 2.
        assertEquals(listOf(1, 2), reader.vm.state.value.text?.chapters?.map { it.number })
    }

    @Test
    fun windowsSplitDottedRefsAndModesOfferTheirToggles() {
        // An empty text, so fromRef has to take the book and chapter from the ref alone.
        val text = SefariaText("", emptyList())
        // A dotted ref splits into the book Psalms and chapter 23.
        assertEquals("Psalms", ReaderWindows.fromRef("Psalms.23", text).bookEn)
        assertEquals(23, ReaderWindows.fromRef("Psalms.23", text).firstChapter)
        // A book name with commas and a semicolon stays whole, and only the trailing 12 is split
        // off.
        assertEquals("Tanya, Part I; Likkutei Amarim", ReaderWindows.fromRef("Tanya, Part I; Likkutei Amarim 12", text).bookEn)
        // Parsha mode turns on all five display toggles, while tanya mode turns on only the first.
        assertEquals(DisplayOptions(true, true, true, true, true), DisplayOptions.forMode("parsha"))
        assertEquals(DisplayOptions(true, false, false, false, false), DisplayOptions.forMode("tanya"))
        // Haftarah mode has no tikkun, and daf mode has no teamim.
        assertFalse(DisplayOptions.forMode("haftarah").tikkun)
        assertFalse(DisplayOptions.forMode("daf").teamim)
    }
}
