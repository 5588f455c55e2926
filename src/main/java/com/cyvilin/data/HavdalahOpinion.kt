package com.cyvilin.data

/**
 * The havdalah rule used to compute when Shabbat / Yom-Tov ends.
 */
enum class HavdalahOpinion {
    /** Standard 8.5 opinion. */
    STANDARD_8_5,
    /** 42 minutes after sunset. */
    MINUTES_42,
    /** 50 minutes after sunset. */
    MINUTES_50,
    /** 72 minutes after sunset (Rabbeinu Tam). */
    MINUTES_72_RT
}
