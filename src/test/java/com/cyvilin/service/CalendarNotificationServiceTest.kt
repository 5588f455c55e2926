/* The app's start, the lock-screen card, a personal alert with its silence action, and the prefetch job's run. */
package com.cyvilin.service

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.cyvilin.data.HebrewDay
import com.cyvilin.data.LearningPick
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalDate
import com.cyvilin.data.PersonalLines
import com.cyvilin.data.PrefetchPlanner
import com.cyvilin.data.SefariaRepository
import com.cyvilin.data.SettingsBackup
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.startStandIn
import com.cyvilin.ui.notification.LockscreenNotificationBuilder
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import com.cyvilin.data.PrefetchNetwork
import com.cyvilin.data.ReaderButtons
import com.cyvilin.data.TehillimSchedule
import com.cyvilin.ui.settings.SettingsViewModel
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarNotificationServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(NotificationManager::class.java)!!
    private val repo get() = UserPreferencesRepository(app)

    /** Polls, letting the main looper run, until [check] gives a value. */
    private fun <T> await(check: () -> T?): T {
        repeat(200) { check()?.let { return it }; Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        throw AssertionError("timed out")
    }

    private fun card(): Notification = await { shadowOf(nm).getNotification(LockscreenNotificationBuilder.NOTIFICATION_ID) }

    private fun View.texts(): Map<Int, String> = when (this) {
        is TextView -> mapOf(id to text.toString())
        is ViewGroup -> (0 until childCount).map { getChildAt(it).texts() }.fold(emptyMap()) { a, b -> a + b }
        else -> emptyMap()
    }
    private fun View.allTexts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
        else -> emptyList()
    }

    @Test
    fun theAppStartPostsTheCardAndSchedulesThePrefetch() {
        // Robolectric created HebrewCalendarApp from the manifest.
        assertEquals("com.cyvilin.HebrewCalendarApp", app.javaClass.name)
        // Android starts the manifest's providers with the app; Robolectric leaves that to the
        // test. This one starts WorkManager, which the scheduling (posted by onCreate) uses.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyvilin.androidx-startup")
        assertTrue(card().flags and Notification.FLAG_ONGOING_EVENT != 0)
        val js = app.getSystemService(JobScheduler::class.java)!!
        val job = await { js.allPendingJobs.firstOrNull { it.id == TextPrefetch.JOB_PERIODIC } }
        // The default prefetch network is Wi-Fi, that is an unmetered one.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.networkType)
        assertTrue(job.isPeriodic && job.isPersisted)
    }

    @Test
    fun theCardShowsTodaysDateZmanimAndLearningAndOpensTheCalendarAndReader() = runBlocking {
        repo.importSettingsJson(SettingsBackup.toJson(mapOf("show_zmanim" to true)))
        repo.updateZmanimManualLocation("Jerusalem", 31.778, 35.235)
        card(); nm.cancelAll()
        CalendarNotificationService.refresh(app)
        val n = card()
        val big = n.bigContentView.apply(app, FrameLayout(app))
        val today = HebrewDateFormatter().format(JewishCalendar())
        assertEquals(today, big.texts()[com.cyvilin.R.id.tv_hebrew_date_exp])
        assertTrue(big.allTexts().any { it == "Sunrise" || it.endsWith("Sunrise") })
        // The default picks, Tehillim and the weekly portion, each get a pill.
        val pills = big.findViewById<ViewGroup>(com.cyvilin.R.id.ll_learn_row1)!!
        assertTrue(pills.childCount >= 1)
        pills.getChildAt(0).performClick()
        shadowOf(app).nextStartedActivity.let {
            assertEquals("com.cyvilin.ui.reader.TextReaderActivity", it.component!!.className)
            assertEquals("learning", it.getStringExtra("mode"))
            assertEquals(LearningPick.TEHILIM.name, it.getStringExtra("segment"))
            assertEquals("ENGLISH", it.getStringExtra("lang"))
        }
        assertEquals("com.cyvilin.ui.calendar.CalendarActivity", shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun afterNightfallTheTehillimPillNamesThePsalmsThatItOpens() = runBlocking {
        // A zone where it is 21:xx now, with a place on the equator in it: nightfall was hours ago.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((21 - ZonedDateTime.now(ZoneOffset.UTC).hour + 36) % 24 - 12)))
        try {
            // 15 degrees of longitude an hour: the zone's clock keeps the sun's time there.
            repo.updateZmanimManualLocation("Equator", 1.0, TimeZone.getDefault().rawOffset / 240_000.0)
            repo.updateLearningPicks(setOf(LearningPick.TEHILIM))
            card(); nm.cancelAll()
            CalendarNotificationService.refresh(app)
            val pill = card().bigContentView.apply(app, FrameLayout(app)).findViewById<ViewGroup>(com.cyvilin.R.id.ll_learn_row1)!!.getChildAt(0)
            pill.performClick()
            val opened = LocalDate.parse(shadowOf(app).nextStartedActivity.getStringExtra("advanced_date"))
            assertEquals(LocalDate.now().plusDays(1), opened)
            val day = JewishDate(opened)
            val label = ReaderButtons.tehillimLabel(TehillimSchedule.portionFor(day.jewishDayOfMonth, day.daysInJewishMonth), false)
            assertTrue(pill.allTexts().toString(), pill.allTexts().any { label in it })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aDuePersonalDateAlertsOnceAndItsSilenceActionSilencesIt() = runBlocking {
        // A birthday two days from now with a three-day reminder window is due for its alert today.
        val day = JewishDate(LocalDate.now().plusDays(2))
        val birthday = PersonalDate("b1", "Dina", Occasion.BIRTHDAY, hebrew = HebrewDay(5700, day.jewishMonth, day.jewishDayOfMonth), leadDays = 3)
        repo.savePersonalDate(birthday)
        val key = "b1@${day.jewishYear}"
        val id = PersonalLines.notificationId(key)
        CalendarNotificationService.refresh(app)
        val alert = await { shadowOf(nm).getNotification(id) }
        assertEquals(setOf(key), await { runBlocking { repo.preferences.first().personalAlerted }.takeIf { it.isNotEmpty() } })
        // Alerted once: a later refresh doesn't raise it again.
        nm.cancel(id)
        CalendarNotificationService.refresh(app); Thread.sleep(300); card()
        assertNull(shadowOf(nm).getNotification(id))
        // The alert's Silence action goes to the receiver, which stores the silence.
        alert.actions.single().actionIntent.send()
        assertEquals(setOf(key), await { runBlocking { repo.preferences.first().personalSilenced }.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun thePrefetchJobsRunFillsTheTextCacheForThePlannedRefs() = runBlocking {
        val standIn = startStandIn()
        repo.updateLearningPicks(setOf(LearningPick.TEHILIM))
        // Thirty days of Tehillim take in the month's first day, Psalms 1-9 (which the stand-in holds).
        repo.updatePrefetchTehillimDays(29)
        assertTrue("Psalms.1-9" in PrefetchPlanner.tehillimRefs(JewishDate(), 30, false))
        TextPrefetch.run(app)
        standIn.stop()
        // With the stand-in gone, the planned text is read from the cache, as the reader reads it.
        assertTrue(SefariaRepository(app).fetchTextCacheFirst("Psalms.1-9").isSuccess)
    }

    @Test
    fun theSettingsNetworkChoiceReschedulesOrCancelsThePrefetchAtOnce() {
        val js = app.getSystemService(JobScheduler::class.java)!!
        val settings = SettingsViewModel(app)
        settings.choosePrefetchNetwork(PrefetchNetwork.ANY)
        val jobs = await { js.allPendingJobs.takeIf { it.size == 2 } }
        // The periodic job now takes any network, and the one-off job fetches at once.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.single { it.id == TextPrefetch.JOB_PERIODIC }.networkType)
        assertFalse(jobs.single { it.id != TextPrefetch.JOB_PERIODIC }.isPeriodic)
        settings.choosePrefetchNetwork(PrefetchNetwork.OFF)
        await { js.allPendingJobs.isEmpty().takeIf { it } }
    }
}
