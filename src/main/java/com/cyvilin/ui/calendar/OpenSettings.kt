/*
 * Starts SettingsActivity with an explicit intent that uses the calendar activity as its context.
 */
package com.cyvilin.ui.calendar

import android.content.Intent
import com.cyvilin.ui.settings.SettingsActivity

class OpenSettings(private val activity: CalendarActivity) : () -> Unit {
    override fun invoke() {
        Intent(activity, SettingsActivity::class.java).also { activity.startActivity(it) }
    }
}
