package com.cyvilin.data

import java.util.Date

/**
 * Holds the day's flags and times. A null time means that event does not apply to the day.
 */
data class ShabbatTimesResult(
    val isErevShabbat: Boolean,
    val isShabbat: Boolean,
    val isErevYomTov: Boolean,
    val isYomTov: Boolean,
    val candleLighting: Date?,
    val havdalah: Date?,
    val havdalahRt: Date?,
    val parshaName: String?,
    val yomTovName: String?,
    val fromExistingFlame: Boolean = false
)
