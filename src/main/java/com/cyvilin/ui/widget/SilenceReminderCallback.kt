package com.cyvilin.ui.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.cyvilin.receiver.silenceReminder

/**
 * Silences the reminder named by the action's [SILENCE_KEY] parameter; does nothing when the
 * parameter is missing.
 */
class SilenceReminderCallback : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // A click without a reminder key returns here, so silenceReminder is never called with a
        // null key.
        val key = parameters[SILENCE_KEY] ?: return
        silenceReminder(context.applicationContext, key)
    }
}
