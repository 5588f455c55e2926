/*
 * Holds a moon phase as fraction, illumination percentage and name.
 */
package com.cyvilin.data

data class MoonPhaseInfo(
    val phaseFraction: Float,
    val illuminationPercent: Int,
    val phaseName: String
)
