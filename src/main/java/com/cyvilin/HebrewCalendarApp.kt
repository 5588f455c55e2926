package com.cyvilin

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.cyvilin.service.CalendarNotificationService
import com.cyvilin.service.TextPrefetch

class HebrewCalendarApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Refresh the calendar notification; a failure here must not stop startup.
        try {
            CalendarNotificationService.refresh(this)
        } catch (_: Exception) { /* never crash Application.onCreate over a notification refresh */ }
        // Schedule the text prefetch on a later pass of the main looper.
        // The posted block runs after onCreate has returned and outside the refresh try, so it
        // must catch its own exceptions; an uncaught one would crash the main thread.
        Handler(Looper.getMainLooper()).post {
            try {
                TextPrefetch.scheduleFromPrefs(this)
            } catch (_: Exception) { /* never crash startup over a prefetch schedule */ }
        }
    }
}
