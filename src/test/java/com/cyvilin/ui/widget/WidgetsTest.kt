/*
 * The two home-screen widgets as Glance composes them for a placed widget (Robolectric's
 * AppWidgetManager shadow holds the placement), their taps as the launcher would send them, and
 * the month widget's navigation and picker.
 */
package com.cyvilin.ui.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Configuration
import androidx.work.WorkManager
import com.cyvilin.R
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.HebrewDay
import com.cyvilin.data.LearningPick
import com.cyvilin.data.MonthAnchor
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalDate
import com.cyvilin.data.SettingsBackup
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.startStandIn
import com.cyvilin.ui.calendar.CalendarActivity
import com.cyvilin.ui.reader.TextReaderActivity
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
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

/**
 * Each test registers its own appWidgetId (11 to 13 and 21 to 25), so every GlanceId, and the
 * Glance state stored under it, belongs to that test alone.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * The Robolectric application; repo writes the user preferences that the widgets show once
     * they are composed again, as the language and opacity checks below show.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    private val repo = UserPreferencesRepository(ctx)
    /**
     * Read once when the test instance is built, then used both to seed the data and to work out
     * the expected texts and months.
     */
    private val today = LocalDate.now()
    /**
     * Every compose call uses this one size, so each widget lays out the same way in every test.
     */
    private val large = DpSize(250.dp, 200.dp)

    companion object {
        private val standIn = startStandIn()
        @JvmStatic @AfterClass fun down() = standIn.stop()
    }

    /**
     * WorkManager.initialize throws if it has already run in the process, so the isInitialized
     * check lets this run before every test.
     */
    @Before
    fun workManager() {
        // The app's manifest starts WorkManager through androidx.startup; Robolectric starts no provider.
        if (!WorkManager.isInitialized()) WorkManager.initialize(ctx, Configuration.Builder().build())
    }

    /**
     * The widget id is first bound to the receiver's provider in the AppWidgetManager shadow; only
     * then is it turned into the GlanceId that compose and the state calls take.
     */
    private fun placed(receiver: Class<*>, appWidgetId: Int): GlanceId {
        shadowOf(AppWidgetManager.getInstance(ctx)).addBoundWidget(
            appWidgetId, AppWidgetProviderInfo().apply { provider = ComponentName(ctx, receiver) },
        )
        return GlanceAppWidgetManager(ctx).getGlanceIdBy(appWidgetId)
    }

    /**
     * The Preferences Glance keeps for one widget; render takes them for the month widget, and
     * anchorFrom reads them.
     */
    private fun state(id: GlanceId): Preferences =
        runBlocking { getAppWidgetState(ctx, PreferencesGlanceStateDefinition, id) }

    /**
     * compose builds RemoteViews at the large size; apply inflates them into a throwaway
     * FrameLayout, so the tests walk real views and can click them.
     */
    private fun render(widget: GlanceAppWidget, id: GlanceId, state: Any? = null): View =
        runBlocking { widget.compose(ctx, id, size = large, state = state) }.apply(ctx, FrameLayout(ctx))

    /**
     * Depth-first, root first and children in order, so first() on this list or on texts gives the
     * earliest view in layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Taps the view the launcher would for [match]: the nearest clickable one around it. */
    private fun click(root: View, match: (View) -> Boolean) {
        // The matched view may sit inside the clickable one, so the loop climbs parents until one
        // has a listener; if none does, v ends null and the !! throws.
        var v: View? = views(root).first(match)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        // Idling the main looper runs the work the click posted, such as starting an activity or
        // sending a broadcast, before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity a tap started. */
    private fun tap(root: View, match: (View) -> Boolean): Intent {
        click(root, match)
        // The last started activity recorded by the application's shadow, which the tap's click
        // has just caused.
        return shadowOf(ctx).nextStartedActivity
    }

    private fun tapText(root: View, text: String) = tap(root) { it is TextView && it.text.toString() == text }

    /**
     * The first ImageView in layout order is taken as the background; createdFromResId names the
     * drawable resource it was made from, so opacity 30 should give widget_bg_30.
     */
    private fun background(root: View) =
        shadowOf(views(root).filterIsInstance<ImageView>().first().drawable).createdFromResId

    // A settings file with only the language, as a restore would write it.
    private suspend fun hebrewUi() = repo.importSettingsJson(SettingsBackup.toJson(mapOf("language" to "HEBREW")))

    /**
     * A KosherJava Hebrew date for the civil date, used both to build birthdays and to format
     * expected texts.
     */
    private fun jewish(date: LocalDate) = JewishDate(date)

    /**
     * Only the Hebrew month and day of on are kept, under year 5750, so the birthday falls on that
     * Hebrew day again each year; for today that is today.
     */
    private fun birthday(id: String, name: String, on: LocalDate, leadDays: Int? = null): PersonalDate {
        val jd = jewish(on)
        return PersonalDate(id, name, Occasion.BIRTHDAY, hebrew = HebrewDay(5750, jd.jewishMonth, jd.jewishDayOfMonth), leadDays = leadDays)
    }

    @Test
    fun theDateWidgetShowsTheDayInTheSettingsLanguageAndOpacity() = runBlocking {
        repo.updateWidgetOpacity(30)
        // A birthday today, so its name should show on the date widget.
        repo.savePersonalDate(birthday("b1", "Sarah", today))
        val id = placed(HebrewDateWidgetReceiver::class.java, 11)
        val english = render(HebrewDateWidget(), id)
        val hebrewDate = HebrewDateFormatter().format(jewish(today))
        // In the English setting the first text is the Hebrew date formatted in Latin letters.
        assertEquals(hebrewDate, texts(english).first())
        assertTrue(texts(english).any { "Sarah" in it })
        assertTrue(texts(english).any { it.startsWith("Tehillim") })
        assertEquals(R.drawable.widget_bg_30, background(english))

        // A settings change reaches the widget on its next update.
        hebrewUi()
        // Changed after hebrewUi, so one render checks both the language and the opacity.
        repo.updateWidgetOpacity(80)
        val hebrew = render(HebrewDateWidget(), id)
        // Now the first text is the same date in Hebrew letters, and the second begins with the
        // Hebrew weekday name.
        assertEquals(HebrewDateFormatter().apply { isHebrewFormat = true }.format(jewish(today)), texts(hebrew).first())
        assertTrue(texts(hebrew)[1].startsWith(today.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, Locale("he"))))
        assertEquals(R.drawable.widget_bg_80, background(hebrew))
    }

    @Test
    fun aPillOpensTheReaderAndTheDateOpensTheCalendar() {
        val view = render(HebrewDateWidget(), placed(HebrewDateWidgetReceiver::class.java, 12))
        // The Tehillim pill's tap should open the reader with the learning mode, segment, day,
        // language and diaspora flag.
        val reader = tap(view) { it is TextView && it.text.startsWith("Tehillim") }
        assertEquals(TextReaderActivity::class.java.name, reader.component?.className)
        assertEquals("learning", reader.getStringExtra("mode"))
        assertEquals(LearningPick.TEHILIM.name, reader.getStringExtra("segment"))
        // Without a location there is no nightfall, so the learning day is the civil day.
        assertEquals(today.toString(), reader.getStringExtra("advanced_date"))
        assertEquals("ENGLISH", reader.getStringExtra("lang"))
        assertTrue(reader.getBooleanExtra("diaspora", false))
        val calendar = tapText(view, HebrewDateFormatter().format(jewish(today)))
        assertEquals(CalendarActivity::class.java.name, calendar.component?.className)
    }

    @Test
    fun thePortionPillFollowsTheChosenLocation() = runBlocking {
        // 22 Nisan 5784 (30 April 2024) is Pesach VIII outside Israel, and an ordinary day in it.
        suspend fun label(location: CalendarLocation) = learningLabelsFor(
            ctx, UserPreferences(location = location, learningPicks = setOf(LearningPick.PORTION)), LocalDate.of(2024, 4, 30), false,
        )[LearningPick.PORTION]
        // label is null when there is no portion entry, hence !! here, where one is expected, and
        // orEmpty in the Israel case.
        assertTrue(label(CalendarLocation.DIASPORA)!!.startsWith("Pesach VIII"))
        assertFalse(label(CalendarLocation.ISRAEL).orEmpty().startsWith("Pesach"))
    }

    @Test
    fun theBellSilencesAnUpcomingReminder() = runBlocking {
        val soon = today.plusDays(2)
        repo.savePersonalDate(birthday("b2", "Leah", soon, leadDays = 3))
        val id = placed(HebrewDateWidgetReceiver::class.java, 13)
        val view = render(HebrewDateWidget(), id)
        assertTrue(texts(view).any { "Leah" in it })
        // The bell's tap reaches SilenceReminderCallback through Glance's broadcast receiver.
        click(view) { it.contentDescription == "Silence" }
        // The silence is written asynchronously, so the loop idles the looper and polls the
        // preferences for up to ten seconds before asserting.
        val deadline = System.currentTimeMillis() + 10_000
        while (repo.preferences.first().personalSilenced.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        // The silenced key is the date's id, "@", and the Hebrew year of the occasion, here the
        // year of soon.
        assertEquals(setOf("b2@${jewish(soon).jewishYear}"), repo.preferences.first().personalSilenced)
        // A fresh render after silencing no longer shows the reminder.
        assertFalse(texts(render(HebrewDateWidget(), id)).any { "Leah" in it })
    }

    @Test
    fun theMonthWidgetShowsTheStoredMonthAndItsDaysOpenTheCalendar() = runBlocking {
        // Month-widget taps need the stored state, so state(id) is passed to render.
        val id = placed(CalendarMonthWidgetReceiver::class.java, 21)
        // store stamps today's epoch day, so anchorFrom keeps this month instead of falling back
        // to the current one.
        store(id, MonthAnchor(false, 2025, 12))
        val view = render(CalendarMonthWidget(), id, state(id))
        assertTrue("December 2025" in texts(view))
        assertTrue("Today" in texts(view))
        // A day cell opens the calendar with that civil date as an ISO extra.
        val day = tapText(view, "31")
        assertEquals(CalendarActivity::class.java.name, day.component?.className)
        assertEquals("2025-12-31", day.getStringExtra("date"))
        val picker = tapText(view, "December 2025")
        assertEquals(MonthPickerActivity::class.java.name, picker.component?.className)
        // The picker receives the widget id, so a choice there changes the month of that widget
        // only.
        assertEquals(21, picker.getIntExtra(MonthPickerActivity.EXTRA_WIDGET_ID, -1))

        hebrewUi()
        repo.updateWidgetOpacity(40)
        // The language and the opacity reach the month widget the same way they reach the date
        // widget.
        val hebrew = render(CalendarMonthWidget(), id, state(id))
        assertTrue("היום" in texts(hebrew))
        assertEquals(R.drawable.widget_bg_40, background(hebrew))
    }

    private suspend fun store(id: GlanceId, a: MonthAnchor, on: LocalDate = today) =
        updateAppWidgetState(ctx, id) {
            it[K_HEBREW] = a.hebrew; it[K_YEAR] = a.year; it[K_MONTH] = a.month; it[K_DAY] = on.toEpochDay()
        }

    /**
     * Calls the callback directly, as Glance would for a tap, then reads the result back through
     * anchorFrom for today.
     */
    private suspend fun nav(id: GlanceId, op: String): MonthAnchor {
        MonthNavCallback().onAction(ctx, id, actionParametersOf(OP to op))
        return anchorFrom(state(id), today)
    }

    @Test
    fun navigationMovesTheStoredMonthOfThatWidgetOnly() = runBlocking {
        val id = placed(CalendarMonthWidgetReceiver::class.java, 22)
        val other = placed(CalendarMonthWidgetReceiver::class.java, 23)
        // Both widgets start on month 12 of 2025; only id is moved, and other is checked at the
        // end.
        store(id, MonthAnchor(false, 2025, 12))
        store(other, MonthAnchor(false, 2025, 12))
        // next from month 12 moves to month 1 of the following year.
        assertEquals(MonthAnchor(false, 2026, 1), nav(id, "next"))
        assertEquals(MonthAnchor(false, 2025, 12), nav(id, "prev"))
        // Elul 5785 (month 6) is the Hebrew year's last month; Tishrei (7) opens 5786.
        store(id, MonthAnchor(true, 5785, JewishDate.ELUL))
        assertEquals(MonthAnchor(true, 5786, JewishDate.TISHREI), nav(id, "next"))
        // Tishrei 5786 began in September 2025.
        assertEquals(MonthAnchor(false, 2025, 9), nav(id, "toggle"))
        // today returns to the current Gregorian month, since the widget was just toggled to the
        // civil calendar.
        assertEquals(MonthAnchor(false, today.year, today.monthValue), nav(id, "today"))
        // The second widget's stored month is unchanged by every step above.
        assertEquals(MonthAnchor(false, 2025, 12), anchorFrom(state(other), today))
    }

    @Test
    fun aStoredMonthLastsOnlyTheDayItWasSet() = runBlocking {
        val id = placed(CalendarMonthWidgetReceiver::class.java, 24)
        val jd = jewish(today)
        // No choice yet: the current Hebrew month.
        assertEquals(MonthAnchor(true, jd.jewishYear, jd.jewishMonth), anchorFrom(state(id), today))
        // Yesterday's month is dropped; the calendar chosen then stays.
        store(id, MonthAnchor(false, 2025, 12), on = today.minusDays(1))
        // The fallback is the current month of the stored calendar, here Gregorian, not the Hebrew
        // default above.
        assertEquals(MonthAnchor(false, today.year, today.monthValue), anchorFrom(state(id), today))
    }

    @Test
    fun thePickerNeedsAWidget() {
        // Without the widget id extra the picker finishes at once.
        val none = Robolectric.buildActivity(MonthPickerActivity::class.java).setup().get()
        assertTrue(none.isFinishing)
        // With id 25 bound to the month receiver, the picker stays open.
        placed(CalendarMonthWidgetReceiver::class.java, 25)
        val intent = Intent(ctx, MonthPickerActivity::class.java).putExtra(MonthPickerActivity.EXTRA_WIDGET_ID, 25)
        val picker = Robolectric.buildActivity(MonthPickerActivity::class.java, intent).setup().get()
        assertFalse(picker.isFinishing)
    }
}
