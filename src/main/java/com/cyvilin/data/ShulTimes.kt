package com.cyvilin.data

import kotlinx.serialization.json.Json
import java.time.LocalDate
import java.time.LocalTime
import java.util.Date
import java.util.TimeZone

/** The stored shul schedule (a JSON array of [ShulLine]) and the clock time of a line. */
object ShulTimes {
    private val json = Json { ignoreUnknownKeys = true }

    /** The day's times that a line may be anchored to; null where the day has none. */
    data class DayTimes(
        val sunset: Date?,
        val candleLighting: Date?,
        val havdalah: Date?,
        val sunrise: Date?,
    )

    fun encode(times: List<ShulLine>): String = json.encodeToString(times)

    /** Null or unreadable text reads as no lines. */
    fun decode(stored: String?): List<ShulLine> =
        stored?.let { runCatching { json.decodeFromString<List<ShulLine>>(it) }.getOrNull() } ?: emptyList()

    /**
     * A fixed "HH:mm" [ShulLine.time] on [date] in [zone], or the anchor's time moved by
     * [ShulLine.minutes] (negative: before it). Null when the day lacks the anchor's time or the
     * fixed time can't be read.
     */
    fun resolve(line: ShulLine, times: DayTimes, zone: TimeZone, date: LocalDate): Date? {
        line.time?.let { fixed ->
            val clock = runCatching { LocalTime.parse(fixed) }.getOrNull() ?: return null
            return Date.from(date.atTime(clock).atZone(zone.toZoneId()).toInstant())
        }
        val anchor = when (line.anchor ?: Anchor.SUNSET) {
            Anchor.SUNSET -> times.sunset
            Anchor.CANDLE_LIGHTING -> times.candleLighting
            Anchor.HAVDALAH -> times.havdalah
            Anchor.SUNRISE -> times.sunrise
        } ?: return null
        return Date(anchor.time + line.minutes * 60_000L)
    }
}
