/*
 * Holds the bearing, the distance in both units, the compass label and the facing flag produced by
 * MizrachCalculator.
 */
package com.cyvilin.data

data class MizrachResult(
    val bearingDegrees: Float,
    val distanceKm: Double,
    val distanceMiles: Double,
    val cardinalDirection: String,
    val isFacingJerusalem: Boolean,
)
