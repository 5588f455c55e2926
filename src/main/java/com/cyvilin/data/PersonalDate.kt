package com.cyvilin.data

import kotlinx.serialization.Serializable

/**
 * One personal date (a yahrzeit, birthday or wedding), kept on its Hebrew date. [gregorian] is
 * the ISO date it was entered as, when it was entered as one; [leadDays] is the reminder window
 * (null: no reminder before the day). Property names are the stored JSON keys.
 */
@Serializable
data class PersonalDate(
    val id: String,
    val name: String,
    val occasion: Occasion,
    val sex: Sex? = null,
    val hebrew: HebrewDay,
    val gregorian: String? = null,
    val afterSunset: Boolean = false,
    val leadDays: Int? = null,
    val note: String = "",
)
