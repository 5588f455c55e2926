/*
 * Callback for the notification setup item: opens app settings when DENIED, otherwise launches the
 * POST_NOTIFICATIONS permission request.
 */
package com.cyvilin.ui.calendar

internal class NotificationPermissionAction(
    private val notif: SetupItem,
    private val activity: CalendarActivity
) : Function0<Unit> {
  override fun invoke() {
    if (notif == SetupItem.DENIED) activity.openAppSettings() else activity.notifLauncher.launch("android.permission.POST_NOTIFICATIONS")
  }
}
