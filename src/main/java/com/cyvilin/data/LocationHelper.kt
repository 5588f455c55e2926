package com.cyvilin.data

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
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

/** The device's position, from the freshest last-known fix or else one new fix. */
class LocationHelper(private val context: Context) {
    /** Throws when location access is refused or no provider gives a position. */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Location {
        val manager = context.getSystemService(LocationManager::class.java)!!
        val providers = manager.getProviders(true)
        providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { return it }
        val provider = providers.firstOrNull() ?: throw IllegalStateException("No location provider is enabled")
        return suspendCancellableCoroutine { cont ->
            val cancel = CancellationSignal()
            cont.invokeOnCancellation { cancel.cancel() }
            LocationManagerCompat.getCurrentLocation(manager, provider, cancel, ContextCompat.getMainExecutor(context)) { location ->
                if (location != null) cont.resume(location)
                else cont.resumeWithException(IllegalStateException("No position from $provider"))
            }
        }
    }
}
