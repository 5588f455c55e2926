package com.cyvilin.data

/** Readings for a day: bilingual name plus torah, maftir, haftarah and megillah readings. */
data class DayReadings(
    val nameEn: String,
    val nameHe: String,
    val torah: SpecialReading?,
    val maftir: SpecialReading?,
    val haftarah: SpecialReading?,
    val megillah: SpecialReading?
)
