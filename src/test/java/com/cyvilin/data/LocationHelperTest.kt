/* Detecting the nearest city: the device's position, the closest listed city, saved as the zmanim place. */
package com.cyvilin.data

import android.Manifest
import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Sets up the Robolectric location shadow with a permission grant, an enabled network provider and
 * a simulated fix. It then checks that detectAndSaveNearestCity returns the nearest city, and that
 * a new UserPreferencesRepository reads it back as a manual zmanim choice.
 */
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theNearestCityIsSavedAsTheZmanimPlace() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // 31.79, 35.20 lies near Jerusalem, so that city is the nearest listed one.
        shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 31.79; longitude = 35.20 })
        assertEquals("Jerusalem", detectAndSaveNearestCity(app).name)
        // A new repository over the same application reads what detectAndSaveNearestCity stored;
        // first() takes the current value of the flow.
        val prefs = UserPreferencesRepository(app).preferences.first()
        assertEquals("Jerusalem", prefs.zmanimManualCity)
        // The detected city is stored under the manual source, not as a live-location setting.
        assertEquals(ZmanimLocationSource.MANUAL, prefs.zmanimLocationSource)
    }
}
