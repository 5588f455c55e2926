package com.cyvilin.data

/**
 * One eve's formatted summary: its name, dates, candle-lighting and sunset times.
 */
data class Eve(
    val name: String,
    /** Gregorian date text. */
    val gregorian: String,
    /** Hebrew date text. */
    val hebrewDate: String,
    /** Candle-lighting time text. */
    val candleLighting: String,
    /** Sunset time text. */
    val sunset: String,
    val notBefore: Boolean
)
