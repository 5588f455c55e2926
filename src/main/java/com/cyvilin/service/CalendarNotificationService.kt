/*
 * Keeps the lock-screen notification current and raises the personal-date alerts. refresh() is
 * called from the main thread (app start, a notification grant, a saved city, a silenced reminder)
 * and returns at once: the work runs on a background scope, one refresh at a time. Each refresh
 * reads the stored settings, builds today's card with LockscreenNotificationBuilder, posts the
 * personal alerts that came due and marks them alerted, then waits for the next zman or midnight,
 * when the card's content changes, and refreshes again while the process lives.
 */
package com.cyvilin.service

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.ChitasSchedule
import com.cyvilin.data.FastSchedule
import com.cyvilin.data.HebrewCalendarRepository
import com.cyvilin.data.LearningItem
import com.cyvilin.data.LearningItems
import com.cyvilin.data.LearningPick
import com.cyvilin.data.PersonalAgenda
import com.cyvilin.data.PersonalLines
import com.cyvilin.data.PrayerWindows
import com.cyvilin.data.SefariaRepository
import com.cyvilin.data.SegmentPortions
import com.cyvilin.data.ShabbatTimes
import com.cyvilin.data.SiddurPrayer
import com.cyvilin.data.TableTexts
import com.cyvilin.data.Tefillot
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.data.ZmanimRepository
import com.cyvilin.data.chitasAdvancedDate
import com.cyvilin.ui.notification.LockscreenNotificationBuilder
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

object CalendarNotificationService {

    private const val TAG = "CyviLinNotify"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Two refreshes at once could both see an alert as not yet alerted and post it twice.
    private val lock = Mutex()
    @Volatile private var timer: Job? = null

    /** Rebuilds and posts the card and the due alerts in the background; never blocks. */
    fun refresh(context: Context) {
        val app = context.applicationContext
        scope.launch {
            lock.withLock {
                runCatching { post(app) }
                    .onSuccess { next -> refreshAt(app, next) }
                    .onFailure { Log.w(TAG, "refresh failed", it) }
            }
        }
    }

    /** One pending timed refresh at a time; a newer refresh replaces it. */
    private fun refreshAt(context: Context, at: Long) {
        timer?.cancel()
        timer = scope.launch {
            delay((at - System.currentTimeMillis()).coerceAtLeast(1_000L))
            refresh(context)
        }
    }

    /** Posts everything for now; returns when the card's content next changes. */
    private suspend fun post(context: Context): Long {
        val repo = UserPreferencesRepository(context)
        val prefs = repo.preferences.first()
        val hebrew = prefs.language == CalendarLanguage.HEBREW
        val israel = prefs.location == CalendarLocation.ISRAEL
        val now = Date()
        val tz = TimeZone.getDefault()
        val today = LocalDate.now(tz.toZoneId())
        val lat = prefs.zmanimManualLat
        val lng = prefs.zmanimManualLng
        val zmanimRepo = ZmanimRepository()
        // Without a city (0,0) the zmanim, Shabbat times and nightfall are all empty.
        val zmanim = zmanimRepo.getZmanim(
            lat, lng, 0.0, tz, now, prefs.selectedZmanim, prefs.zmanimTimeFormat, israel,
            prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion,
        )
        val tzet = zmanimRepo.getTzetHakochavim(lat, lng, tz, now)
        val dateInfo = HebrewCalendarRepository().getDateInfo(now, prefs.language, prefs.location, prefs.showParsha) { kind, day ->
            zmanimRepo.getFastTimes(kind, lat, lng, tz, day)?.let {
                FastSchedule.label(zmanimRepo.formatTime(it.begin, prefs.zmanimTimeFormat), zmanimRepo.formatTime(it.end, prefs.zmanimTimeFormat))
            }
        }
        // After nightfall the learning and the personal dates belong to the coming Jewish day.
        val advanced = chitasAdvancedDate(now, tz, tzet)
        val afterNightfall = tzet != null && !now.before(tzet)
        val personal = PersonalAgenda.items(prefs.personalDates, today, afterNightfall, prefs.personalSilenced)
        val shabbat = ShabbatTimes.calculate(now, lat, lng, 0.0, tz, israel, prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion)

        LockscreenNotificationBuilder.createNotificationChannel(context)
        LockscreenNotificationBuilder.createPersonalDatesChannel(context, hebrew)
        val nm = context.getSystemService(NotificationManager::class.java)!!
        nm.notify(
            LockscreenNotificationBuilder.NOTIFICATION_ID,
            LockscreenNotificationBuilder.build(
                context, dateInfo, zmanim,
                showZmanim = prefs.showZmanim, showGregorian = prefs.showGregorian,
                showParsha = prefs.showParsha, showOmer = prefs.showOmer,
                learningItems = learningItems(context, prefs, LocalDate.parse(advanced), hebrew),
                diaspora = !israel, languageName = prefs.language.name,
                shabbatTimes = shabbat, showShabbatBanner = prefs.showShabbatBanner,
                timeFormat = prefs.zmanimTimeFormat,
                prayerActions = prayerActions(prefs, now, tz, hebrew),
                chitasAdvancedDate = advanced, personal = personal,
            ),
        )
        // Marked right after posting, so a later refresh doesn't raise the same alert again.
        PersonalAgenda.alertsDue(personal, prefs.personalAlerted).forEach { item ->
            nm.notify(PersonalLines.notificationId(item.key), LockscreenNotificationBuilder.buildPersonalAlert(context, item, hebrew))
            repo.markAlerted(item.key)
        }
        val midnight = today.plusDays(1).atStartOfDay(tz.toZoneId()).toInstant().toEpochMilli()
        return listOfNotNull(zmanim.nextTime?.time, tzet?.time?.takeIf { it > now.time }, midnight).min()
    }

    /**
     * The learning pills of the user's picks for the chitas day [advanced]; the text lookups share
     * a 3 s budget, and a pick whose reference can't be built shows without one.
     */
    private suspend fun learningItems(
        context: Context, prefs: UserPreferences, advanced: LocalDate, hebrew: Boolean,
    ): List<LearningItem> {
        val picks = prefs.orderedPicks()
        if (picks.isEmpty()) return emptyList()
        // The pills open the reader on [advanced], so their Hebrew day is that date's, not the civil day's.
        val jd = JewishDate(advanced)
        val sefaria = SefariaRepository(context)
        val diaspora = prefs.location == CalendarLocation.DIASPORA
        val texts = withTimeoutOrNull(3_000L) {
            val weekly = if (LearningPick.PORTION in picks || LearningPick.HAFTARAH in picks)
                sefaria.parshaFor(ChitasSchedule.parshaDateFor(advanced), diaspora).getOrNull() else null
            val daily = if (LearningPick.TANYA in picks || LearningPick.DAF in picks)
                sefaria.dayFor(advanced, diaspora).getOrNull() else null
            val tomorrow = if (LearningPick.TANYA in picks && daily != null)
                sefaria.dayFor(advanced.plusDays(1), diaspora).getOrNull() else null
            Triple(weekly, daily, tomorrow)
        }
        return picks.map { pick ->
            val portion = SegmentPortions.portion(
                pick, advanced, jd.jewishDayOfMonth, jd.daysInJewishMonth, texts?.first, texts?.second, texts?.third,
                "", hebrew, !diaspora, prefs.nusach,
            )
            LearningItem(pick, LearningItems.referenceFor(pick, portion, hebrew))
        }
    }

    /** A button for each of the user's prayers whose time window is open now. */
    private fun prayerActions(prefs: UserPreferences, now: Date, tz: TimeZone, hebrew: Boolean): List<LockscreenNotificationBuilder.PrayerAction> {
        if (!prefs.prayerButtonsShown || (prefs.zmanimManualLat == 0.0 && prefs.zmanimManualLng == 0.0)) return emptyList()
        val noon = Date.from(LocalDate.now(tz.toZoneId()).atTime(12, 0).atZone(ZoneId.of(tz.id)).toInstant())
        return PrayerWindows.windowsFor(
            noon, prefs.zmanimManualLat, prefs.zmanimManualLng, tz,
            prefs.location == CalendarLocation.ISRAEL, prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion,
        ).filter { !now.before(it.start) && now.before(it.end) && it.button.key in prefs.prayerButtons }
            .distinctBy { it.button }
            .mapIndexed { i, w ->
                val label = SiddurPrayer.of(w.button).label(hebrew)
                LockscreenNotificationBuilder.PrayerAction(
                    w.button.key, label, label,
                    Tefillot.refsFor(w.button, prefs.nusach, w.candleKind, w.serviceDay, w.kiddushKind).joinToString("||"),
                    LockscreenNotificationBuilder.PRAYER_ACTION_REQUEST_CODE_BASE + i,
                    TableTexts.noteForPrayer(w.button, w.kiddushKind, prefs.nusach, hebrew),
                )
            }
    }
}
