package com.cyvilin.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * JobService שמריץ את [TextPrefetch.run] ברקע ומדווח למערכת על סיום העבודה.
 */
class TextPrefetchJobService : JobService() {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later starts on this
     * instance can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(params: JobParameters): Boolean {
        scope.launch {
            // A thrown exception and a false result both count as failure.
            val ok = runCatching { TextPrefetch.run(applicationContext) }
                .onFailure { Log.w("TextPrefetch", "run failed", it) }
                .getOrDefault(false)
            // תזמון מחדש רק ל-Job חד-פעמי שנכשל; ה-Job המחזורי מתוזמן שוב על ידי המערכת.
            val needsReschedule = !ok && !isPeriodic(params)
            jobFinished(params, needsReschedule)
        }
        return true // העבודה ממשיכה ברקע ומסתיימת ב-jobFinished
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Only children are cancelled, leaving the scope usable for a later onStartJob.
        scope.coroutineContext.cancelChildren()
        // `true` — לבקש מהמערכת להריץ את ה-Job שוב.
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    // מזהה ה-Job המחזורי
    private fun isPeriodic(params: JobParameters): Boolean =
        params.jobId == TextPrefetch.JOB_PERIODIC
}
