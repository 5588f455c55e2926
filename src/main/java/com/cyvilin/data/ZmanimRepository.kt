/*
 * Computes halachic day times for a location and date with the KosherJava ComplexZmanimCalendar,
 * taking Shabbat candle lighting and havdalah from ShabbatTimes. Each public entry point treats
 * latitude and longitude both exactly 0.0 as having no location and returns an empty or null
 * result. getZmanim and getFutureZmanimTimes both call allTimes for one key-to-time map, keep only
 * the selected keys and sort by time. getZmanim also formats each time and flags past and next
 * entries against the current clock, not the requested date.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ZmanimRepository {

    fun getZmanim(
        latitude: Double,
        longitude: Double,
        elevation: Double = 0.0,
        timeZone: TimeZone = TimeZone.getDefault(),
        date: Date = Date(),
        selectedZmanim: Set<String>,
        timeFormat: ZmanimTimeFormat,
        israel: Boolean = false,
        candleLightingOffsetMinutes: Int = 18,
        havdalahOpinion: HavdalahOpinion = HavdalahOpinion.STANDARD_8_5
    ): ZmanimData {
        // Exact 0,0 means no location, so there are no entries and no next zman.
        if (latitude == 0.0 && longitude == 0.0) {
            return ZmanimData(emptyList(), null, null)
        }
        val now = Date()
        // The formatter takes the location's time zone, so the shown times are local to that place
        // rather than to the device.
        val timeFmt = (if (timeFormat == ZmanimTimeFormat.TWELVE_HOUR)
            SimpleDateFormat("h:mm a", Locale.getDefault()) else SimpleDateFormat("HH:mm", Locale.getDefault()))
            .apply { this.timeZone = timeZone }
        val entries = allTimes(latitude, longitude, elevation, timeZone, date, israel, candleLightingOffsetMinutes, havdalahOpinion)
        // Drops keys that are not selected and keys with a null time, so every remaining value is
        // non-null for the sort below.
        val filtered = entries.filter { it.key in selectedZmanim && it.value != null }
        val sortedByTime = filtered.entries.sortedBy { it.value!!.time }
        // The first selected zman that is still ahead of the current moment
        val next = sortedByTime.firstOrNull { it.value?.after(now) == true }
        val nextKey = next?.key
        val nextTime = next?.value
        // The past and next flags compare against the real current moment. If date is tomorrow, no
        // entry is past and the earliest one is next.
        val list = sortedByTime.map { (key, time) ->
            ZmanEntry(
                key,
                ZmanimKeys.displayName(key),
                time,
                time?.let { timeFmt.format(it) } ?: "—",
                time?.before(now) == true,
                key == nextKey
            )
        }
        return ZmanimData(list, nextKey, nextTime)
    }

    /** Calculate tzet hakochavim (nightfall) for the given date. */
    fun getTzetHakochavim(
        latitude: Double,
        longitude: Double,
        timeZone: TimeZone = TimeZone.getDefault(),
        date: Date = Date(),
        elevation: Double = 0.0
    ): Date? {
        // Gives null for the 0,0 no-location case, the same as the other entry points.
        if (latitude == 0.0 && longitude == 0.0) return null
        val geoLocation = GeoLocation("User Location", latitude, longitude, elevation, timeZone)
        val cal = ComplexZmanimCalendar(geoLocation).apply {
            calendar.time = date
        }
        return cal.tzais
    }

    /** Fast start/end times for the given fast day. */
    fun getFastTimes(
        kind: FastKind,
        latitude: Double,
        longitude: Double,
        timeZone: TimeZone = TimeZone.getDefault(),
        date: Date = Date()
    ): FastTimes? {
        if (latitude == 0.0 && longitude == 0.0) return null
        val geoLocation = GeoLocation("User Location", latitude, longitude, 0.0, timeZone)
        val cal = ComplexZmanimCalendar(geoLocation).apply {
            calendar.time = date
        }
        // Without nightfall the fast has no end, so no FastTimes is returned.
        val tzais = cal.tzais ?: return null
        val begin = when (kind) {
            // A major fast begins at sunset on the previous day, so a second calendar is moved
            // back one day. For a date on the 10th, the fast begins at sunset on the 9th.
            FastKind.MAJOR -> {
                val eveCal = ComplexZmanimCalendar(geoLocation).apply {
                    calendar.time = date
                    calendar.add(Calendar.DAY_OF_MONTH, -1)
                }
                eveCal.sunset
            }
            // A minor fast begins at dawn on the same day.
            FastKind.MINOR -> cal.alosHashachar
        } ?: return null
        return FastTimes(begin = begin, end = tzais)
    }

    /** Formatted time string for a zman. */
    fun formatTime(d: Date, format: ZmanimTimeFormat): String {
        // This formatter keeps the device's default time zone, unlike the location-zoned formatter
        // in getZmanim.
        val pattern = if (format == ZmanimTimeFormat.TWELVE_HOUR) "h:mm a" else "HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(d)
    }

    /** Future zmanim times for the given date, sorted by time. */
    fun getFutureZmanimTimes(
        latitude: Double,
        longitude: Double,
        elevation: Double = 0.0,
        timeZone: TimeZone = TimeZone.getDefault(),
        date: Date = Date(),
        selectedZmanim: Set<String>,
        israel: Boolean = false,
        candleLightingOffsetMinutes: Int = 18,
        havdalahOpinion: HavdalahOpinion = HavdalahOpinion.STANDARD_8_5
    ): List<Pair<String, Date>> {
        if (latitude == 0.0 && longitude == 0.0) return emptyList()
        val now = Date()
        val entries = allTimes(latitude, longitude, elevation, timeZone, date, israel, candleLightingOffsetMinutes, havdalahOpinion)
        // Only times strictly after now are kept, so a time equal to the current moment is
        // dropped.
        return entries
            .filter { it.key in selectedZmanim && it.value != null && it.value!!.after(now) }
            .map { it.key to it.value!! }
            .sortedBy { it.second }
    }

    /**
     * Builds every time for the date whatever the selection. The map keys are the identifiers
     * matched against selectedZmanim and passed to ZmanimKeys.displayName.
     */
    private fun allTimes(
        latitude: Double,
        longitude: Double,
        elevation: Double,
        timeZone: TimeZone,
        date: Date,
        israel: Boolean,
        candleLightingOffsetMinutes: Int,
        havdalahOpinion: HavdalahOpinion
    ): Map<String, Date?> {
        val geoLocation = GeoLocation("User Location", latitude, longitude, elevation, timeZone)
        val cal = ComplexZmanimCalendar(geoLocation).apply {
            calendar.time = date
        }
        // Candle lighting and the two havdalah times come from ShabbatTimes using the caller's
        // offset and opinion. All other times come from cal.
        val shabbatTimes = ShabbatTimes.calculate(
            date = date,
            latitude = latitude,
            longitude = longitude,
            elevation = elevation,
            timeZone = timeZone,
            israel = israel,
            candleLightingOffsetMinutes = candleLightingOffsetMinutes,
            havdalahOpinion = havdalahOpinion
        )
        return mapOf(
            "alot_hashachar" to cal.alosHashachar,
            "misheyakir" to cal.misheyakir11Point5Degrees,
            "hanetz" to cal.sunrise,
            "sof_zman_shema_gra" to cal.sofZmanShmaGRA,
            "sof_zman_shema_mga" to cal.sofZmanShmaMGA,
            "sof_zman_tefilla_gra" to cal.sofZmanTfilaGRA,
            "sof_zman_tefilla_mga" to cal.sofZmanTfilaMGA,
            "chatzot" to cal.chatzos,
            "mincha_gedola" to cal.minchaGedola,
            "mincha_ketana" to cal.minchaKetana,
            "plag_hamincha" to cal.plagHamincha,
            "candle_lighting" to shabbatTimes.candleLighting,
            "shkiah" to cal.sunset,
            "tzet_hakochavim" to cal.tzais,
            "havdalah" to shabbatTimes.havdalah,
            "tzet_rabbeinu_tam" to cal.tzais72,
            "havdalah_rt" to shabbatTimes.havdalahRt
        )
    }

    /**
     * Both fields are non-null because getFastTimes builds this only after finding both times.
     */
    data class FastTimes(
        val begin: Date,
        val end: Date
    )
}
