/*
 * Computes the great-circle initial bearing and Haversine distance from a position to fixed
 * Jerusalem coordinates and turns the bearing into a compass label. It can also check whether a
 * given device heading points along that bearing. The object holds no state, and each call returns
 * a new MizrachResult.
 */
package com.cyvilin.data

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object MizrachCalculator {
    private const val EARTH_RADIUS_KM = 6371.0
    
    // Jerusalem Coordinates
    const val JERUSALEM_LAT = 31.7780
    const val JERUSALEM_LNG = 35.2354

    fun calculate(
        fromLat: Double, 
        fromLng: Double, 
        currentDeviceHeading: Float? = null,
        alignmentThresholdDegrees: Float = 4.0f,
        isHebrew: Boolean = false
    ): MizrachResult {
        // A 0,0 position returns a zero bearing and zero distance, a fixed East label and no
        // facing match.
        if (fromLat == 0.0 && fromLng == 0.0) {
            return MizrachResult(
                bearingDegrees = 0f, 
                distanceKm = 0.0, 
                distanceMiles = 0.0, 
                cardinalDirection = if (isHebrew) "מזרח" else "East",
                isFacingJerusalem = false
            )
        }

        val lat1 = Math.toRadians(fromLat)
        val lng1 = Math.toRadians(fromLng)
        val lat2 = Math.toRadians(JERUSALEM_LAT)
        val lng2 = Math.toRadians(JERUSALEM_LNG)

        // Bearing calculation
        val dLng = lng2 - lng1
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        val bearingRad = atan2(y, x)
        // atan2 returns -180 to 180. Adding 360 and taking the remainder maps this to 0 up to 360,
        // so -90 becomes 270.
        val bearingDeg = (Math.toDegrees(bearingRad) + 360) % 360

        // Distance calculation (Haversine)
        val dLat = lat2 - lat1
        val a = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLng / 2).pow(2)
        // c is the central angle in radians. Multiplying it by the mean Earth radius gives
        // kilometres.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        val distanceKm = EARTH_RADIUS_KM * c
        val distanceMiles = distanceKm * 0.621371

        // Alignment check
        val isFacing = if (currentDeviceHeading != null) {
            // This is the signed difference wrapped into -180 to 180. Heading 350 and bearing 10
            // give (350-10+540)%360-180 = -20, which is the shortest turn rather than 340.
            val diff = ((currentDeviceHeading - bearingDeg.toFloat() + 540) % 360) - 180
            // Matches within the threshold in either direction, boundary included.
            Math.abs(diff) <= alignmentThresholdDegrees
        } else false

        return MizrachResult(
            bearingDegrees = bearingDeg.toFloat(),
            distanceKm = distanceKm,
            distanceMiles = distanceMiles,
            cardinalDirection = getCardinal(bearingDeg.toFloat(), isHebrew),
            isFacingJerusalem = isFacing
        )
    }

    private fun getCardinal(bearing: Float, isHebrew: Boolean): String {
        val directions = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
        val hebrewDirections = arrayOf("צפון", "צפון-מזרח", "מזרח", "דרום-מזרח", "דרום", "דרום-מערב", "מערב", "צפון-מערב")
        
        // Shifting by half a 22.5 degree sector centres each label on its direction, and modulo 16
        // folds 348.75 and above back to N.
        val index = ((bearing + 11.25) / 22.5).toInt() % 16
        return if (isHebrew) {
            // Hebrew uses only eight 45 degree sectors, also offset by half a sector, so 350 gives
            // index 8 % 8 = 0.
            val hebIndex = ((bearing + 22.5) / 45).toInt() % 8
            hebrewDirections[hebIndex]
        } else {
            directions[index]
        }
    }
}
