/*
 * Callback for the location setup item: sends the user to app settings when DENIED, otherwise
 * requests coarse location.
 */
package com.cyvilin.ui.calendar

internal class LocationPermissionAction(
    private val location: SetupItem,
    private val activity: CalendarActivity
) : Function0<Unit> {
  override fun invoke() {
    if (location == SetupItem.DENIED) activity.openAppSettings() else activity.locationLauncher.launch(android.Manifest.permission.ACCESS_COARSE_LOCATION)
  }
}
