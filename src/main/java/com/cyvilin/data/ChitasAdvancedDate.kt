package com.cyvilin.data

import java.time.LocalDate
import java.util.Date
import java.util.TimeZone

/**
 * Calendar day whose chitas is due at [now] in [tz]: the local date,
 * advanced one day once [tzet] has passed. A null [tzet] falls back to the
 * plain local date. Returns `yyyy-MM-dd`.
 */
fun chitasAdvancedDate(now: Date, tz: TimeZone, tzet: Date?): String {
    val local = now.toInstant().atZone(tz.toZoneId()).toLocalDate()
    // At exactly [tzet] the date already advances, because !before also holds on equality.
    val afterTzet = tzet != null && !now.before(tzet)
    return (if (afterTzet) local.plusDays(1) else local).toString()
}
