package com.cyvilin.ui.calendar

import android.content.Intent

/** `onStartActivity = { startActivity(it) }`: launches the given Intent from the activity. */
internal class StartActivityAction(
    private val activity: CalendarActivity,
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // The activity is the launching context. Any exception startActivity throws reaches the
        // caller.
        activity.startActivity(intent)
    }
}
