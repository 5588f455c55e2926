/*
 * Downloads Sefaria texts ahead of time and schedules that download through JobScheduler. run
 * reads the stored preferences once, then goes through Tehillim, weekly parsha readings with their
 * Tikkun layouts, prayer specs, today's and tomorrow's daily learning and the coming week's
 * special readings, asking SefariaRepository to cache each ref and counting failures. schedule
 * registers a persisted 12-hour periodic job and an optional one-shot job, both bound to
 * TextPrefetchJobService and the chosen network type, or cancels both when prefetch is OFF.
 * scheduleFromPrefs cancels named WorkManager work on the IO dispatcher and then calls schedule
 * with the stored network setting.
 */
package com.cyvilin.service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.util.Log
import androidx.work.WorkManager
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.ChitasSchedule
import com.cyvilin.data.DafSequence
import com.cyvilin.data.LearningPick
import com.cyvilin.data.PrefetchNetwork
import com.cyvilin.data.PrefetchPlanner
import com.cyvilin.data.SefariaRepository
import com.cyvilin.data.Tefillot
import com.cyvilin.data.TikkunLayout
import com.cyvilin.data.TikkunLayoutRepository
import com.cyvilin.data.UserPreferencesRepository
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Opt-in background download of Sefaria texts for offline use,
 * driven by the user's Learning picks and prefetch settings.
 */
object TextPrefetch {

    private const val TAG = "TextPrefetch"
    /**
     * JOB_PERIODIC and JOB_NOW are the JobScheduler ids that schedule both creates and cancels, so
     * changing one leaves any job already registered under the old id in place.
     */
    const val JOB_PERIODIC = 7101
    private const val JOB_NOW = 7102

    /**
     * Returns true when prefetch is OFF or when every attempted download and lookup succeeded, and
     * false on any single failure. Preferences are read once through first(), so a setting changed
     * mid-run applies only to the next run.
     */
    suspend fun run(context: Context): Boolean {
        val prefs = UserPreferencesRepository(context).preferences.first()
        if (prefs.prefetchNetwork == PrefetchNetwork.OFF) return true
        val repo = SefariaRepository(context)
        val tikkun = TikkunLayoutRepository(context)
        var prayerRefs = 0
        var learningRefs = 0
        var failures = 0

        // Counts each non-blank ref as a learning ref before trying it; blank refs are skipped and
        // count neither as an attempt nor as a failure.
        suspend fun fetch(ref: String) {
            if (ref.isBlank()) return
            learningRefs++
            if (!repo.prefetchText(ref)) failures++
        }

        suspend fun fetchSpec(spec: String) {
            val expanded = repo.expandRefs(spec).getOrNull()
            // A failed expansion counts one failure and fetches nothing, while each expanded ref
            // is counted in prayerRefs and can fail on its own.
            if (expanded == null) {
                failures++
                return
            }
            expanded.forEach { ref ->
                prayerRefs++
                if (!repo.prefetchText(ref)) failures++
            }
        }

        val picks = prefs.orderedPicks()
        // Covers prefetchTehillimDays + 1 Hebrew days from today's JewishDate, so a setting of 2
        // asks for three days of refs.
        val tehillim = if (LearningPick.TEHILIM in picks) {
            PrefetchPlanner.tehillimRefs(
                JewishDate(),
                prefs.prefetchTehillimDays + 1,
                prefs.showElulTehillim
            )
        } else emptyList()
        tehillim.forEach { ref ->
            if (!repo.prefetchText(ref)) failures++
        }

        // Parsha weeks, plus Tikkun layouts for each weekly portion.
        val diaspora = prefs.location == CalendarLocation.DIASPORA
        repo.currentParsha(diaspora) // result unused
        val weeksNeeded = if (LearningPick.PORTION in picks || LearningPick.HAFTARAH in picks) {
            prefs.prefetchParshaWeeks
        } else 0
        PrefetchPlanner.shabbatDates(LocalDate.now(), weeksNeeded).forEach { date ->
            val weekly = repo.parshaFor(date, diaspora).getOrNull()
            // A failed parsha lookup counts one failure and skips only that Shabbat; the loop
            // continues with the next date.
            if (weekly == null) {
                failures++
                return@forEach
            }
            if (!repo.prefetchText(weekly.sefariaRef)) failures++
            runCatching {
                // Tikkun loading sits inside runCatching, so its errors never count as failures or
                // stop the loop, and a ref that parseTorahRef returns null for is skipped.
                TikkunLayout.parseTorahRef(weekly.sefariaRef)?.let { range ->
                    tikkun.linesFor(range)
                }
            }
        }

        // Prayer texts: the service specs for the user's nusach when
        // prayer buttons are on, then the table specs.
        if (prefs.prayerButtonsShown) {
            Tefillot.allPrayerSpecs(prefs.nusach).forEach { fetchSpec(it) }
        }
        // Table specs are fetched on every run, whatever prayerButtonsShown is.
        Tefillot.tableSpecs(prefs.nusach).forEach { fetchSpec(it) }

        // Daily learning for today and tomorrow.
        if (picks.any { it != LearningPick.TEHILIM }) {
            // Offsets 0 and 1 give today and tomorrow.
            for (offset in 0..1) {
                val date = LocalDate.now().plusDays(offset.toLong())
                val needsParsha = LearningPick.PORTION in picks ||
                    LearningPick.HAFTARAH in picks
                val parsha = if (needsParsha) {
                    // The lookup uses ChitasSchedule.parshaDateFor(date), not the date itself, so
                    // each day gets the portion that schedule assigns to it.
                    repo.parshaFor(ChitasSchedule.parshaDateFor(date), diaspora).getOrNull()
                } else null
                val day = if (LearningPick.TANYA in picks || LearningPick.DAF in picks) {
                    repo.dayFor(date, diaspora).getOrNull()
                } else null
                // One failure per day when a needed parsha lookup fails; the PORTION and HAFTARAH
                // blocks below then fetch nothing.
                if (needsParsha && parsha == null) failures++

                if (LearningPick.PORTION in picks && parsha != null) {
                    // At most the first seven aliyot are fetched; a null list fetches none.
                    parsha.aliyot?.take(7)?.forEach { fetch(it) }
                }
                if (LearningPick.HAFTARAH in picks && parsha != null) {
                    parsha.haftarot?.forEach { haftara -> fetch(haftara.dottedRef) }
                }
                if (LearningPick.TANYA in picks || LearningPick.DAF in picks) {
                    if (day == null) {
                        failures++
                    } else {
                        if (LearningPick.TANYA in picks && day.tanyaRef.isNotBlank()) {
                            // The next day's entry feeds the Tanya leg; if its lookup fails, next
                            // is null and is passed on without counting a failure.
                            val next = repo.dayFor(date.plusDays(1), diaspora).getOrNull()
                            val leg = ChitasSchedule.tanyaLegRef(day, next)
                            fetch(leg.ref)
                            // The day's own tanyaRef is fetched too only when it differs from the
                            // leg, so an identical ref is downloaded once.
                            if (leg.ref != day.tanyaRef) fetch(day.tanyaRef)
                        }
                        if (LearningPick.DAF in picks) {
                            // Each daf item can expand to several indices through DafSequence; an
                            // item that yields null adds nothing.
                            day.dafItems.forEach { gem ->
                                DafSequence.indicesFor(gem.ref)?.forEach { i ->
                                    fetch(DafSequence.ref(i))
                                }
                            }
                        }
                    }
                }
            }
        }

        // Readings for special days in the next 7 days.
        PrefetchPlanner.specialRefs(
            LocalDate.now(),
            7,
            !diaspora,
            prefs.nusach
        ).forEach { fetch(it) }

        Log.i(TAG, "done: ${tehillim.size} tehillim refs, ${prefs.prefetchParshaWeeks} weeks of parsha, $prayerRefs prayer refs, $learningRefs learning refs, $failures failures")
        return failures == 0
    }

    fun schedule(context: Context, network: PrefetchNetwork, runNow: Boolean) {
        // Without a JobScheduler service the call does nothing.
        val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
        if (network == PrefetchNetwork.OFF) {
            scheduler.cancel(JOB_PERIODIC)
            scheduler.cancel(JOB_NOW)
            return
        }
        // Any setting other than ANY, with OFF already handled, maps to unmetered networks.
        val networkType = if (network == PrefetchNetwork.ANY) JobInfo.NETWORK_TYPE_ANY
        else JobInfo.NETWORK_TYPE_UNMETERED
        fun builder(id: Int) = JobInfo.Builder(
            id,
            ComponentName(context, TextPrefetchJobService::class.java)
        )
            .setRequiredNetworkType(networkType)
            .setRequiresBatteryNotLow(true)

        val existing = scheduler.getPendingJob(JOB_PERIODIC)
        // The periodic job is rebuilt only when it is missing or its network type differs, so
        // repeated calls with the same setting leave the existing schedule running instead of
        // restarting it.
        if (existing == null || existing.networkType != networkType) {
            scheduler.schedule(
                builder(JOB_PERIODIC)
                    .setPeriodic(TimeUnit.HOURS.toMillis(12))
                    .setPersisted(true)
                    .build()
            )
        }
        if (runNow) {
            // Scheduling the same JOB_NOW id replaces a pending one-shot job; a retried run backs
            // off linearly from 10 minutes.
            scheduler.schedule(
                builder(JOB_NOW)
                    .setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR)
                    .build()
            )
        }
    }

    /** Re-read persisted prefs and reschedule the prefetch jobs. */
    fun scheduleFromPrefs(context: Context) {
        // Runs on its own IO scope, so the caller returns before scheduling is done, and any
        // exception is logged instead of thrown.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // Cancel leftover WorkManager jobs.
                WorkManager.getInstance(context).apply {
                    cancelUniqueWork("text_prefetch_periodic")
                    cancelUniqueWork("text_prefetch_now")
                    cancelUniqueWork("midnight_hebrew_cal_update")
                }
                val prefs = UserPreferencesRepository(context).preferences.first()
                // runNow is false here, so only the periodic job is created or updated, and an OFF
                // setting cancels both jobs.
                schedule(context, prefs.prefetchNetwork, false)
            }.onFailure { Log.w(TAG, "scheduling failed", it) }
        }
    }
}
