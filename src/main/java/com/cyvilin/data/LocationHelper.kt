package com.cyvilin.data

import android.content.Context
import com.cyvilin.service.CalendarNotificationService

/**
 * Detects the user's location, saves the nearest city as the manual zmanim location,
 * refreshes the calendar notification and returns that city.
 */
suspend fun detectAndSaveNearestCity(context: Context): CityData {
    // If obtaining the location throws, nothing is saved and the notification is not refreshed.
    val location = LocationHelper(context).getCurrentLocation()
    val nearest = CityDatabase.findNearest(location.latitude, location.longitude)
    val prefs = UserPreferencesRepository(context)
    prefs.updateZmanimManualLocation(nearest.name, nearest.latitude, nearest.longitude)
    // Runs only after the new manual location has been saved.
    CalendarNotificationService.refresh(context)
    return nearest
}
