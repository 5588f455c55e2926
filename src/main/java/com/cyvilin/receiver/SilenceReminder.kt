package com.cyvilin.receiver

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.glance.appwidget.updateAll
import com.cyvilin.data.PersonalLines
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.service.CalendarNotificationService
import com.cyvilin.ui.widget.CalendarMonthWidget
import com.cyvilin.ui.widget.HebrewDateWidget

/**
 * משתיק תזכורת לפי מפתח: שומר את ההשתקה, מבטל את ההתראה שלה, מרענן את השירות
 * ומעדכן את הווידג'טים. כשל בשמירה עוצר את התהליך; כשלים בשאר השלבים רק נרשמים ללוג.
 */
internal suspend fun silenceReminder(context: Context, key: String) {
    try {
        // Nothing else runs unless the silence is stored, so the notification stays shown.
        UserPreferencesRepository(context).silence(key)
    } catch (e: Exception) {
        Log.e("CyviLinSilence", "silence failed", e)
        return
    }
    NotificationManagerCompat.from(context).cancel(PersonalLines.notificationId(key))
    // From here each step is best-effort: failures are only logged and the stored silence remains.
    refreshShown(context)
}

/**
 * Rebuilds what shows the settings outside the app, the lock-screen card and both widgets, after a
 * stored change (a silence, a settings edit), rather than at the next zman or midnight. Each step
 * is best-effort: failures are only logged.
 */
internal suspend fun refreshShown(context: Context) {
    try {
        CalendarNotificationService.refresh(context)
    } catch (e: Exception) {
        Log.w("CyviLinRefresh", "refresh not started", e)
    }
    try {
        // Both widgets share one try, so a failure updating the first skips the second.
        HebrewDateWidget().updateAll(context)
        CalendarMonthWidget().updateAll(context)
    } catch (e: Exception) {
        Log.w("CyviLinRefresh", "widget update skipped", e)
    }
}
