package com.cyvilin.data

import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Pure function from (time, location, settings) to the time windows during which each
 * prayer quick-access button is relevant.
 */
object PrayerWindows {

    /** Time-windowed prayer buttons, in viewing-priority order. */
    val PRIORITY = listOf(
        PrayerButton.CANDLE_LIGHTING, PrayerButton.HAVDALAH, PrayerButton.KIDDUSH,
        PrayerButton.SHACHARIT, PrayerButton.MINCHA, PrayerButton.ARVIT,
        PrayerButton.BIRCHOT_HASHACHAR, PrayerButton.SHEMA_AL_HAMITA,
    )

    /** At most this many buttons are shown. */
    const val MAX_SHOWN = 3

    /** How far the candle-lighting window reaches before (on an erev) and after candle lighting. */
    const val CANDLE_MARGIN_MS = 60 * 60_000L

    // Havdalah opens a fixed lead before the earlier of tzais and the havdalah zman, and stays
    // open for a flat span after the havdalah zman.
    const val HAVDALAH_LEAD_MS = 10 * 60_000L
    const val HAVDALAH_LENGTH_MS = 3 * 3_600_000L

    /** Evening Kiddush stays open this long after tzais; day Kiddush opens this long after sunrise. */
    const val KIDDUSH_SPAN_MS = 3 * 3_600_000L

    /** Buttons worth viewing right now, ordered by [PRIORITY] and capped at [MAX_SHOWN]. */
    fun shown(active: List<Window>): List<Window> =
        active.sortedBy { PRIORITY.indexOf(it.button).let { i -> if (i < 0) PRIORITY.size else i } }
            .take(MAX_SHOWN)
            .sortedBy { it.button.ordinal }   // display in stable declaration order

    /**
     * The end is exclusive: a window stops being active at exactly [end].
     */
    data class Window(
        val button: PrayerButton,
        val start: Date,
        val end: Date,
        /** Candle variant for [PrayerButton.CANDLE_LIGHTING]; null for every other button. */
        val candleKind: CandleKind? = null,
        /** Which day's service a prayer window belongs to, where it applies. */
        val serviceDay: ServiceDay? = null,
        /** Kiddush text for [PrayerButton.KIDDUSH]; null on other buttons. */
        val kiddushKind: TableText? = null,
    )

    /**
     * [nextChange] is null when no enabled window starts or ends after the given time.
     */
    data class Status(val active: List<Window>, val nextChange: Date?)

    /**
     * Enabled windows that contain [now], one per button, and the next time any enabled window
     * starts or ends. Yesterday's and tomorrow's calendar days are included so windows that
     * cross midnight are caught.
     */
    fun status(
        now: Date,
        latitude: Double,
        longitude: Double,
        timeZone: TimeZone,
        israel: Boolean,
        candleLightingOffsetMinutes: Int,
        havdalahOpinion: HavdalahOpinion,
        enabled: Set<PrayerButton>,
    ): Status {
        /**
         * Latitude and longitude both 0.0 count as no location, so nothing is shown and no change
         * is scheduled.
         */
        if ((latitude == 0.0 && longitude == 0.0) || enabled.isEmpty()) return Status(emptyList(), null)
        /**
         * Three calendar days, so a window from yesterday that runs past midnight, such as Arvit
         * until alos, is still seen.
         */
        val all = (-1..1).flatMap { offset ->
            val day = Calendar.getInstance(timeZone).also {
                it.time = now
                it.add(Calendar.DATE, offset)
            }.time
            windowsFor(day, latitude, longitude, timeZone, israel, candleLightingOffsetMinutes, havdalahOpinion)
        }.filter { it.button in enabled }
        /**
         * A window is active from its start up to, but not including, its end. The list runs
         * yesterday, today, tomorrow, so when one button has overlapping windows, the earliest
         * day's window is kept.
         */
        val active = all.filter { !now.before(it.start) && now.before(it.end) }.distinctBy { it.button }
            .sortedBy { it.button.ordinal }
        /**
         * The earliest start or end strictly after now, across all three days and even for
         * inactive windows; null when no boundary lies ahead.
         */
        val nextChange = all.flatMap { listOf(it.start, it.end) }.filter { it.after(now) }.minOrNull()
        return Status(active, nextChange)
    }

    /** Every window that belongs to [day] (may start or end on an adjacent day). */
    fun windowsFor(
        day: Date,
        latitude: Double,
        longitude: Double,
        timeZone: TimeZone,
        israel: Boolean,
        candleLightingOffsetMinutes: Int,
        havdalahOpinion: HavdalahOpinion,
    ): List<Window> {
        // Elevation is fixed at 0.0, so zmanim are computed at sea level.
        val location = GeoLocation("User Location", latitude, longitude, 0.0, timeZone)
        val zmanim = ComplexZmanimCalendar(location).also { it.calendar.time = day }
        val tomorrow = Calendar.getInstance(timeZone).also { it.time = day; it.add(Calendar.DATE, 1) }.time
        val zmanimTomorrow = ComplexZmanimCalendar(location).also { it.calendar.time = tomorrow }
        val jewishCal = JewishCalendar(day)
        jewishCal.inIsrael = israel
        val yomTov = ShabbatTimes.calculate(
            day, latitude, longitude,
            timeZone = timeZone,
            israel = israel,
            candleLightingOffsetMinutes = candleLightingOffsetMinutes,
            havdalahOpinion = havdalahOpinion,
        )
        val isErev = jewishCal.dayOfWeek == Calendar.FRIDAY
        val isShabbat = jewishCal.dayOfWeek == Calendar.SATURDAY
        val out = mutableListOf<Window>()

        // Morning blessings: from alos until the latest time for Shema.
        val alosToday = zmanim.alosHashachar
        val shmaToday = zmanim.sofZmanShmaGRA
        if (alosToday != null && shmaToday != null) out += Window(PrayerButton.BIRCHOT_HASHACHAR, alosToday, shmaToday)
        val chatzotToday = zmanim.chatzos
        if (alosToday != null && chatzotToday != null) {
            out += Window(
                PrayerButton.SHACHARIT, alosToday, chatzotToday,
                serviceDay = if (isShabbat) ServiceDay.SHABBAT else ServiceDay.WEEKDAY,
            )
        }
        // Mincha: from mincha gedola until tzais.
        val minchaGedolaToday = zmanim.minchaGedola
        val tzaisToday = zmanim.tzais
        if (minchaGedolaToday != null && tzaisToday != null) {
            out += Window(
                PrayerButton.MINCHA, minchaGedolaToday, tzaisToday,
                serviceDay = when {
                    isShabbat -> ServiceDay.SHABBAT
                    isErev -> ServiceDay.EREV_SHABBAT
                    else -> ServiceDay.WEEKDAY
                },
            )
        }
        // Arvit runs from plag (tzais on Shabbat) until tomorrow's alos.
        // On Shabbat Arvit waits for tzais; if tzais is null, no Arvit window is added that day.
        val plagToday = if (isShabbat) tzaisToday else zmanim.plagHamincha
        val alosTomorrow = zmanimTomorrow.alosHashachar
        if (plagToday != null && alosTomorrow != null) {
            out += Window(
                PrayerButton.ARVIT, plagToday, alosTomorrow,
                serviceDay = if (isErev) ServiceDay.SHABBAT else ServiceDay.WEEKDAY,
            )
        }
        // Candle lighting opens ahead of the zman on an erev, or at the zman itself when lighting
        // follows Shabbat or yom tov.
        val candle = yomTov.candleLighting
        if (candle != null) {
            val jewishCalTomorrow = JewishCalendar(tomorrow)
            jewishCalTomorrow.inIsrael = israel
            val nightBeforeMelacha = jewishCalTomorrow.isYomTovAssurBemelacha
            val kind = when {
                // Tomorrow is a yom tov on which melacha is forbidden and also falls on Shabbat,
                // so both are lit for together.
                isErev && nightBeforeMelacha -> CandleKind.SHABBAT_YOM_TOV
                isErev -> CandleKind.SHABBAT
                else -> CandleKind.YOM_TOV
            }
            // Lighting that follows Shabbat or yom tov cannot open early. With a zman of 18:00, an
            // erev window runs 17:00–19:00; otherwise it runs 18:00–19:00.
            val starts = if (!isErev && (isShabbat || yomTov.isYomTov)) candle.time else candle.time - CANDLE_MARGIN_MS
            out += Window(
                PrayerButton.CANDLE_LIGHTING,
                Date(starts),
                Date(candle.time + CANDLE_MARGIN_MS),
                candleKind = kind,
            )
        }
        // Havdalah only on Saturday night when neither Shabbat nor yom tov follows.
        if (isShabbat && !jewishCal.isTomorrowShabbosOrYomTov) {
            val havdalah = yomTov.havdalah
            if (havdalah != null) {
                // If tzais is null, only the havdalah zman is used. With tzais 19:40 and havdalah
                // 20:12, the window opens 19:30 and closes 23:12.
                val starts = minOf(tzaisToday?.time ?: havdalah.time, havdalah.time) - HAVDALAH_LEAD_MS
                out += Window(
                    PrayerButton.HAVDALAH,
                    Date(starts),
                    Date(havdalah.time + HAVDALAH_LENGTH_MS),
                )
            }
        }
        // Evening Kiddush for the night that begins Shabbat or a yom tov; Yom Kippur has none.
        val jewishTomorrowCalendar = JewishCalendar(tomorrow)
        jewishTomorrowCalendar.inIsrael = israel
        // Friday always counts, whether or not tomorrow is a yom tov.
        val melacha = jewishTomorrowCalendar.isYomTovAssurBemelacha || isErev
        val yomKippur = jewishTomorrowCalendar.yomTovIndex == JewishCalendar.YOM_KIPPUR
        val evening = melacha && !yomKippur
        if (evening && tzaisToday != null) {
            // When the night follows Shabbat or yom tov, no lighting before it: wait for tzais.
            val startsAfterDark = !isErev && (isShabbat || yomTov.isYomTov)
            // The candle-lighting zman wins when present. Without it, the window falls back to
            // tzais after Shabbat or yom tov, else to sunset. A null sunset adds nothing.
            val fromWhen = yomTov.candleLighting ?: if (startsAfterDark) tzaisToday else zmanim.sunset
            if (fromWhen != null) {
                out += Window(
                    PrayerButton.KIDDUSH, fromWhen, Date(tzaisToday.time + KIDDUSH_SPAN_MS),
                    kiddushKind = when (jewishTomorrowCalendar.yomTovIndex) {
                        JewishCalendar.ROSH_HASHANA -> TableText.KIDDUSH_ROSH_HASHANAH_EVENING
                        else -> if (jewishTomorrowCalendar.isYomTovAssurBemelacha) TableText.KIDDUSH_YOM_TOV_EVENING
                        else TableText.KIDDUSH_EVENING
                    },
                )
            }
        }
        // Shabbat and yom tov daytime Kiddush, from a span after sunrise until mincha gedola.
        // Yom Kippur has no daytime Kiddush.
        val sunrise = zmanim.sunrise
        // Skipped unless the opening lies before mincha gedola, so the window is never empty or
        // reversed. With sunrise at 6:00 it opens at 9:00.
        if ((isShabbat || yomTov.isYomTov) && jewishCal.yomTovIndex != JewishCalendar.YOM_KIPPUR &&
            sunrise != null && minchaGedolaToday != null &&
            sunrise.time + KIDDUSH_SPAN_MS < minchaGedolaToday.time
        ) {
            out += Window(
                PrayerButton.KIDDUSH,
                Date(sunrise.time + KIDDUSH_SPAN_MS),
                minchaGedolaToday,
                kiddushKind = if (yomTov.isYomTov) TableText.KIDDUSH_YOM_TOV_DAY else TableText.KIDDUSH_DAY,
            )
        }
        // Shema before sleep: from tzais until tomorrow's alos.
        if (tzaisToday != null && alosTomorrow != null) {
            out += Window(PrayerButton.SHEMA_AL_HAMITA, tzaisToday, alosTomorrow)
        }
        return out
    }
}
