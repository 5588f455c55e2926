/*
 * Holds sun times (each may be null), the shaah zmanit length in milliseconds and minutes, two
 * float positions, and display text.
 */
package com.cyvilin.data

import java.util.Date

data class CelestialArcData(
    val sunrise: Date?,
    val sunset: Date?,
    val chatzot: Date?,
    val alos: Date?,
    val tzais: Date?,
    val shaahZmanitMs: Long,
    val shaahZmanitMinutes: Int,
    val currentShaahIndex: Float,
    val isDaytime: Boolean,
    val isLive: Boolean,
    val dayProgress: Float,
    val formattedShaah: String,
)
