/*
 * Callback that opens the system screen where the user grants this app Do Not Disturb
 * (notification policy) access.
 */
package com.cyvilin.ui.calendar

import android.content.Intent
import android.provider.Settings

internal class NotificationPolicySettingsAction(
    private val activity: CalendarActivity
) : Function0<Unit> {
  override fun invoke() {
    activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
  }
}
