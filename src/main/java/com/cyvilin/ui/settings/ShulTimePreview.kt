package com.cyvilin.ui.settings

import com.cyvilin.data.Anchor
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.ShabbatCard
import com.cyvilin.data.ShabbatTimes
import com.cyvilin.data.ShulDay
import com.cyvilin.data.ShulLine
import com.cyvilin.data.ShulTimes
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.ZmanimTimeFormat
import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Labels and previews for shul schedule lines:
 *
 *  - [allowedAnchors], which anchors a prayer on a given [ShulDay] may rest on.
 *  - [chip], which reports a line by its own anchor and offset.
 *  - [coming], which resolves a line against the times of its own [ShulDay] for the upcoming Shabbat.
 */
object ShulTimePreview {

    /** An evening (eruv) prayer rests at sunset/candles only, a day prayer at
     *  sunrise/sunset/havdalah only. */
    fun allowedAnchors(day: ShulDay): List<Anchor> = when (day) {
        ShulDay.EVE -> listOf(Anchor.SUNSET, Anchor.CANDLE_LIGHTING)
        ShulDay.DAY -> listOf(Anchor.SUNRISE, Anchor.SUNSET, Anchor.HAVDALAH)
    }

    /** Clamps a stored anchor that the day can no longer hold to that day's first legal anchor. */
    fun anchorFor(day: ShulDay, anchor: Anchor): Anchor {
        val allowed = allowedAnchors(day)
        // A stored anchor the day cannot hold falls back to the first allowed one: HAVDALAH under
        // EVE becomes SUNSET, CANDLE_LIGHTING under DAY becomes SUNRISE.
        return if (anchor in allowed) anchor else allowed.first()
    }

    fun anchorName(anchor: Anchor, hebrew: Boolean): String = when (anchor) {
        Anchor.SUNSET -> if (hebrew) "שקיעה" else "sunset"
        Anchor.CANDLE_LIGHTING -> if (hebrew) "הדלקת נרות" else "candle lighting"
        Anchor.HAVDALAH -> if (hebrew) "הבדלה" else "havdalah"
        Anchor.SUNRISE -> if (hebrew) "זריחה" else "sunrise"
    }

    /**
     * The anchor a line resolves from, with its offset — e.g. `sunset + 20`, `sunset − 5`, or
     * `"fixed"` for a fixed time. Empty when the line has neither a time nor an anchor.
     */
    fun chip(line: ShulLine, hebrew: Boolean): String {
        // A fixed time wins over any anchor stored on the same line.
        if (line.time != null) return if (hebrew) "קבוע" else "fixed"
        val anchor = line.anchor ?: return ""
        val name = anchorName(anchor, hebrew)
        return when {
            line.minutes > 0 -> "$name + ${line.minutes}"
            // The offset is negated so it prints as a magnitude after a true minus sign: -5 gives
            // "sunset − 5".
            line.minutes < 0 -> "$name − ${-line.minutes}"
            else -> name
        }
    }

    /**
     * Where the line lands on its representative day: a line under EVE resolves against the day
     * before the upcoming Shabbat days, one under DAY against the last of them. Null while no
     * manual position is set.
     */
    fun coming(
        line: ShulLine,
        prefs: UserPreferences,
        from: LocalDate,
        zone: TimeZone = TimeZone.getDefault(),
    ): Date? {
        val lat = prefs.zmanimManualLat
        val lon = prefs.zmanimManualLng
        // A manual position of exactly 0.0, 0.0 counts as unset, so a real spot at that point also
        // yields null.
        if (lat == 0.0 && lon == 0.0) return null

        val inIsrael = prefs.location == CalendarLocation.ISRAEL
        val days = ShabbatCard.run(from, inIsrael)
        val shabbatZone: ZoneId = zone.toZoneId()
        val location = GeoLocation("Shul", lat, lon, 0.0, zone)
        // Dates are pinned to local noon in the same zone, keeping each calculation on the
        // intended civil day and away from midnight edges.
        fun noon(date: LocalDate): Date =
            Date.from(date.atTime(12, 0).atZone(shabbatZone).toInstant())
        fun sun(date: LocalDate) = ComplexZmanimCalendar(location).apply { calendar.time = noon(date) }
        fun shabbat(date: LocalDate) = ShabbatTimes.calculate(
            noon(date), lat, lon, 0.0, zone, inIsrael,
            prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion,
        )

        // Each day gets only the times its allowed anchors use. EVE has no havdalah, and DAY has
        // no candle lighting.
        return when (line.day) {
            // first() and last() throw if ShabbatCard.run returns no days.
            ShulDay.EVE -> days.first().minusDays(1).let { eve ->
                ShulTimes.resolve(
                    line, ShulTimes.DayTimes(
                        sunset = sun(eve).sunset,
                        candleLighting = shabbat(eve).candleLighting,
                        havdalah = null,
                        sunrise = sun(eve).sunrise,
                    ),
                    zone, eve,
                )
            }
            ShulDay.DAY -> days.last().let { shabbatDay ->
                ShulTimes.resolve(
                    line, ShulTimes.DayTimes(
                        sunset = sun(shabbatDay).sunset,
                        candleLighting = null,
                        havdalah = shabbat(shabbatDay).havdalah,
                        sunrise = sun(shabbatDay).sunrise,
                    ),
                    zone, shabbatDay,
                )
            }
        }
    }

    /** Formats one instant in the given zone, in the chosen clock style. */
    fun format(
        time: Date,
        prefs: UserPreferences,
        zone: TimeZone = TimeZone.getDefault(),
    ): String {
        // 19:05 shows as "7:05 PM" in twelve-hour style and "19:05" otherwise. The AM/PM marker
        // follows the default locale.
        val pattern = if (prefs.zmanimTimeFormat == ZmanimTimeFormat.TWELVE_HOUR) "h:mm a" else "HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault())
            .apply { timeZone = zone }
            .format(time)
    }
}
