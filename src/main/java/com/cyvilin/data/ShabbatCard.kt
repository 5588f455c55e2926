/*
 * Assembles the content of a shareable card for the coming run of Shabbat and Yom Tov days from
 * the user's preferences and the card options. build first finds that run of consecutive days on
 * which melacha is forbidden, then times one row per day on its eve. It optionally adds morning
 * zmanim for the first day, shul times resolved against the first eve and the last day, and notes
 * about a fast, Shabbat Mevarchim or a clock change. Every calculation anchors its date at local
 * noon in the given time zone, and options.hebrew switches all labels between Hebrew and English.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the data for the shareable Shabbat / Yom Tov card: one row per holy day
 * of the coming run of holy days (a plain Shabbat, or Yom Tov running into
 * Shabbat), optional morning zmanim and shul times, notes, footer and closing.
 */
object ShabbatCard {

    // Calculations for a given date are anchored at local noon of that date.

    private fun noon(id: ZoneId, date: LocalDate): Date =
        Date.from(date.atTime(12, 0).atZone(id).toInstant())

    /**
     * Each call builds a fresh calendar set to that date's noon, so the sunrise and sunset read
     * from it belong to that civil day.
     */
    private fun sun(loc: GeoLocation, id: ZoneId, date: LocalDate) =
        ComplexZmanimCalendar(loc).also { it.calendar.time = noon(id, date) }

    /**
     * Callers pass the day whose times they need: the eve for candle lighting, the last holy day
     * for Havdalah. Elevation is fixed at 0.
     */
    private fun shabbat(
        lat: Double, lng: Double, zone: TimeZone, israel: Boolean,
        prefs: UserPreferences, id: ZoneId, date: LocalDate
    ) = ShabbatTimes.calculate(
        noon(id, date), lat, lng, 0.0, zone, israel,
        prefs.candleLightingOffsetMinutes, prefs.havdalahOpinion
    )

    /** Display-only round-to-nearest-5-minutes used by the shul-times block. */
    private fun roundToFive(d: Date): Date {
        // Five minutes in milliseconds, which is 300000.
        val step = 5 * 60 * 1000L
        // Adding half a step before the integer division rounds to the nearest step, with ties
        // going up. For example, 18:12:30 becomes 18:15 and 18:12:29 becomes 18:10. The snapping
        // is done on epoch milliseconds, so it lands on local 5-minute marks only when the zone
        // offset is a whole multiple of 5 minutes.
        return Date(((d.time + step / 2) / step) * step)
    }

    // ── eve resolution ──────────────────────────────────────────────────

    private fun jcal(date: LocalDate, israel: Boolean) = JewishCalendar(date).apply { inIsrael = israel }

    /**
     * The inIsrael flag matters because a second Yom Tov day counts as holy only outside Israel.
     */
    private fun holy(date: LocalDate, israel: Boolean): Boolean = jcal(date, israel).isAssurBemelacha

    /**
     * The run of consecutive holy days (Shabbat and Yom Tov) at or after [from]:
     * searches up to 14 days ahead for a holy day, backs up to the first day of
     * that block and collects every holy day that follows it.
     */
    fun run(from: LocalDate, israel: Boolean): List<LocalDate> {
        // Returns holy days, not eves. When from falls inside a block, the result can start before
        // from.
        var d = from
        // move forward to the next holy day
        var i = 0
        // The i++ < 14 guard allows at most 14 steps forward. Because Shabbat is always holy, the
        // loop stops within a week in practice.
        while (!holy(d, israel) && i++ < 14) d = d.plusDays(1)
        // back up to the first day of this block
        while (holy(d.minusDays(1), israel)) d = d.minusDays(1)
        // The chain grows one day at a time while the next day is still holy. For example, Rosh
        // Hashanah on Thursday and Friday followed by Shabbat gives three dates.
        val chain = mutableListOf(d)
        // Each day's successor is tested against the last element, so the list stays in ascending
        // date order.
        while (holy(chain.last().plusDays(1), israel)) chain.add(chain.last().plusDays(1))
        return chain
    }

    // ── assembly ────────────────────────────────────────────────────────

    fun build(
        from: LocalDate, prefs: UserPreferences, options: CardOptions,
        zone: TimeZone = TimeZone.getDefault()
    ): Card? {
        val lat = prefs.zmanimManualLat; val lng = prefs.zmanimManualLng
        // Coordinates of exactly 0,0 are treated as unset, and no card is produced.
        if (lat == 0.0 && lng == 0.0) return null // no location picked
        val israel = prefs.location == CalendarLocation.ISRAEL
        val he = options.hebrew                       // numerals + Hebrew dates/labels
        // Every later step reads from this run, so it must be non-empty. run always returns at
        // least one date.
        val eveDays = run(from, israel)
        val entry = eveDays.first()                   // first holy day
        val exit = eveDays.last()                     // last holy day
        val id = zone.toZoneId()
        // "iw" is Java's legacy code for Hebrew.
        val locale = if (he) Locale("iw") else Locale.US
        val pattern = if (prefs.zmanimTimeFormat == ZmanimTimeFormat.TWELVE_HOUR) "h:mm a" else "HH:mm"
        // Setting the formatter's zone makes displayed times follow the card zone rather than the
        // device default.
        val timeFormat = SimpleDateFormat(pattern, locale).apply { timeZone = zone }
        // A time the library could not compute, such as a missing sunset, shows as DASH.
        fun fmt(date: Date?): String = date?.let { timeFormat.format(it) } ?: DASH
        // One GeoLocation at elevation 0 is shared by every sun() call in this build.
        val gl = GeoLocation("Card", lat, lng, 0.0, zone)

        // ── the evening rows (one per holy day, timed on its eve) ──
        val hebFmt = HebrewDateFormatter().apply { setHebrewFormat(he); setUseGershGershayim(true) }
        // Each row pairs the holy day's name and Hebrew date with the Gregorian date, candle
        // lighting and sunset of its eve. The final flag is true, for example, for a Sunday Yom
        // Tov whose eve is Shabbat.
        val rows = eveDays.map { t ->
            val eve = t.minusDays(1)
            // The Hebrew date is that of the holy day itself, while the Gregorian date shown is
            // the eve's.
            val cal = jcal(t, israel)
            Eve(
                dayName(t, israel, he),
                gregorian(eve, he),
                hebrewDate(cal, hebFmt, he),
                fmt(shabbat(lat, lng, zone, israel, prefs, id, eve).candleLighting),
                fmt(sun(gl, id, eve).sunset),
                // the eve is itself a holy day other than a Friday
                holy(eve, israel) && eve.dayOfWeek != DayOfWeek.FRIDAY
            )
        }

        // ── morning zmanim for the first holy day ──
        val morning = if (!options.morningZmanim) emptyList() else ZmanimRepository().getZmanim(
            lat, lng, 0.0, zone, noon(id, entry),
            prefs.selectedZmanim.intersect(MORNING_KEYS.toSet()),
            prefs.zmanimTimeFormat,
            israel,
            prefs.candleLightingOffsetMinutes,
            prefs.havdalahOpinion
        ).entries.map { zman ->
            (if (he) ZmanimKeys.hebrewName(zman.key) else morningName(zman.key)) to fmt(zman.time)
        }
        // The Havdalah of the last holy day serves both the card's Havdalah line and the DAY
        // shul-time anchor.
        val result = shabbat(lat, lng, zone, israel, prefs, id, exit)

        // ── shul times: eve and day lines from the editor ──
        val shulTimes = if (!options.shulTimes) emptyList() else run {
            // The eve of the first holy day anchors every EVE shul line, even when the run spans
            // several days.
            val eveAnchor = entry.minusDays(1)
            // The arguments are positional: sunset, candle lighting, Havdalah (none on the eve)
            // and sunrise, all taken from the eve.
            val eveTimes = ShulTimes.DayTimes(
                sun(gl, id, eveAnchor).sunset,
                shabbat(lat, lng, zone, israel, prefs, id, eveAnchor).candleLighting,
                null,
                sun(gl, id, eveAnchor).sunrise
            )
            // DAY lines resolve against the last holy day, with no candle lighting but with that
            // day's Havdalah.
            val dayTimes = ShulTimes.DayTimes(
                sun(gl, id, exit).sunset,
                null,
                result.havdalah,
                sun(gl, id, exit).sunrise
            )
            // Lines keep the order they have in the editor.
            prefs.shulTimes.map { line ->
                val base = when (line.day) {
                    // The date passed alongside each DayTimes matches the day those times were
                    // computed for.
                    ShulDay.EVE -> ShulTimes.resolve(line, eveTimes, zone, eveAnchor)
                    ShulDay.DAY -> ShulTimes.resolve(line, dayTimes, zone, exit)
                }
                // Labels may contain underscores; show them as spaces.
                val label = line.label.replace('_', ' ').trim()
                // optionally snap shul times to 5-minute steps
                Triple(label, fmt(if (options.roundShulToFive) base?.let { roundToFive(it) } else base), line.lesson)
            }
        }

        // ── notes: upcoming fast, Shabbat Mevarchim, clock change ──
        val note = listOfNotNull(
            fastNote(exit, israel, lat, lng, zone, he) { fmt(it) },
            mevarchimNote(eveDays, israel, prefs.zmanimTimeFormat, he, locale),
            clockNote(entry.minusDays(1), id, he)
        )

        // ── closing line ──
        val yomTov = eveDays.any { jcal(it, israel).isYomTovAssurBemelacha }
        val shabbat = eveDays.any { it.dayOfWeek == DayOfWeek.SATURDAY }
        // This is the default. It survives only when every day of the run is Yom Kippur, for
        // example a single Yom Kippur on Shabbat.
        var closing = if (he) "גמר חתימה טובה!" else "G'mar Chatimah Tovah!"
        // yomTov and shabbat are flags over the whole run, so the first non-Yom-Kippur day only
        // triggers the choice. It does not decide the wording by its own kind.
        for (t in eveDays) {
            val idx = jcal(t, israel).yomTovIndex
            if (idx == JewishCalendar.YOM_KIPPUR) continue // Yom Kippur keeps the G'mar Chatimah Tovah wish
            closing = when {
                yomTov && shabbat -> if (he) "שבת שלום וחג שמח!" else "Shabbat Shalom and Chag Sameach!"
                yomTov -> if (he) "חג שמח!" else "Chag Sameach!"
                else -> if (he) "שבת שלום!" else "Shabbat Shalom!"
            }
            break // the first day other than Yom Kippur decides
        }

        // The arguments are positional: title, city, rows, day-name range, Gregorian
        // eve-to-last-day range joined to the Hebrew range, morning zmanim, Havdalah, shul lines,
        // lesson lines, notes, footer, optional credit and closing.
        return Card(
            title(eveDays, israel, he),
            city(prefs, he),
            rows,
            if (eveDays.size == 1) dayName(entry, israel, he)
            else "${dayName(entry, israel, he)} – ${dayName(exit, israel, he)}",
            hebrewRange(jcal(entry, israel), jcal(exit, israel), hebFmt, he)
                .let { r -> gregorianRange(entry.minusDays(1), exit, he) + " · " + r },
            morning,
            fmt(result.havdalah),
            shulTimes.filter { !it.third }.map { it.first to it.second },
            shulTimes.filter { it.third }.map { it.first to it.second },
            note,
            footer(prefs, he),
            if (options.credit)
                if (he) "באמצעות לוח שנה עברי" else "via Hebrew Calendar" else null,
            closing
        )
    }

    // ── entry names ─────────────────────────────────────────────────────

    private fun morningName(key: String): String = when (key) {
        "sof_zman_shema_gra" -> "Latest Shema (GRA)"
        "sof_zman_shema_mga" -> "Latest Shema (MGA)"
        "sof_zman_tefilla_gra" -> "Latest Shacharit (GRA)"
        "sof_zman_tefilla_mga" -> "Latest Shacharit (MGA)"
        else -> ZmanimKeys.displayName(key)
    }

    /**
     * Name of a Yom Tov on which melacha is forbidden, numbered where two days
     * are kept; null on any other day.
     */
    private fun yomTovName(c: JewishCalendar, he: Boolean): String? {
        // Returns null on plain Shabbat and on weekdays, which is how dayName falls back to
        // "Shabbat".
        if (!c.isYomTovAssurBemelacha) return null
        val dom = c.jewishDayOfMonth
        val outsideIsrael = !c.inIsrael
        return when (c.yomTovIndex) {
            JewishCalendar.PESACH -> when (dom) {
                // In Israel the single first day of Pesach gets no number. Outside Israel it is
                // "Pesach I".
                15 -> yomTovLabel(he, "Pesach", "פסח", if (outsideIsrael) 1 else null)
                // Day 16 reaches here only outside Israel, where it is a second Yom Tov day.
                16 -> yomTovLabel(he, "Pesach", "פסח", 2)
                // Day 21 is the seventh day. The else branch covers day 22, which is kept only
                // outside Israel.
                21 -> if (he) "שביעי של פסח" else "Pesach VII"
                else -> if (he) "אחרון של פסח" else "Pesach VIII"
            }
            JewishCalendar.SHAVUOS -> yomTovLabel(he, "Shavuot", "שבועות", if (outsideIsrael) (if (dom == 6) 1 else 2) else null)
            // Rosh Hashanah is two days everywhere, so it is always numbered by its day of the
            // month.
            JewishCalendar.ROSH_HASHANA -> yomTovLabel(he, "Rosh Hashanah", "ראש השנה", if (dom == 1) 1 else 2)
            JewishCalendar.YOM_KIPPUR -> yomTovLabel(he, "Yom Kippur", "יום כיפור", null)
            JewishCalendar.SUCCOS -> yomTovLabel(he, "Sukkot", "סוכות", if (outsideIsrael) (if (dom == 15) 1 else 2) else null)
            JewishCalendar.SHEMINI_ATZERES -> yomTovLabel(he, "Shemini Atzeret", "שמיני עצרת", null)
            JewishCalendar.SIMCHAS_TORAH -> yomTovLabel(he, "Simchat Torah", "שמחת תורה", null)
            else -> null
        }
    }

    /**
     * Any day other than 1 gets the second-day numeral. For example, ("Pesach", 2) gives "Pesach
     * II", or "פסח ב׳" in Hebrew.
     */
    private fun yomTovLabel(he: Boolean, english: String, hebrew: String, day: Int?): String {
        if (day == null) return if (he) hebrew else english
        val num = if (he) when (day) { 1 -> "א׳"
            else -> "ב׳" } else if (day == 1) "I" else "II"
        return (if (he) hebrew else english) + " $num"
    }

    /**
     * These four festivals get an unnumbered name, so the title's set collapses "Pesach I" and
     * "Pesach II" into one "Pesach". Other indexes fall back to yomTovName.
     */
    private fun yomTovBase(c: JewishCalendar, he: Boolean): String? = when (c.yomTovIndex) {
        JewishCalendar.PESACH -> if (he) "פסח" else "Pesach"
        JewishCalendar.SHAVUOS -> if (he) "שבועות" else "Shavuot"
        JewishCalendar.ROSH_HASHANA -> if (he) "ראש השנה" else "Rosh Hashanah"
        JewishCalendar.SUCCOS -> if (he) "סוכות" else "Sukkot"
        else -> yomTovName(c, he)
    }

    /** Day name: the Yom Tov (with "· Shabbat" on a Saturday) if there is one, else "Shabbat". */
    private fun dayName(date: LocalDate, israel: Boolean, he: Boolean): String {
        val yt = yomTovName(jcal(date, israel), he)
        val shabbat = date.dayOfWeek == DayOfWeek.SATURDAY
        return when {
            // For example, the first day of Sukkot on a Saturday outside Israel gives "Sukkot I ·
            // Shabbat".
            yt != null && shabbat -> "$yt · ${shabbatWord(he)}"
            yt != null -> yt
            else -> shabbatWord(he)
        }
    }

    /**
     * Shabbat heading: "Shabbat Parashat X" (followed by any special Shabbat),
     * "Shabbat Chol HaMoed", or plain "Shabbat".
     */
    private fun shabbatTitle(c: JewishCalendar, he: Boolean): String {
        // A separate formatter is built on each call, with the same settings as the one in build.
        val f = HebrewDateFormatter().apply { setHebrewFormat(he); setUseGershGershayim(true) }
        // On a Shabbat that is also Yom Tov the heading stays plain "Shabbat", because the
        // festival name comes from yomTovBase.
        if (!c.isYomTovAssurBemelacha) {
            // A parsha is used only when one is set and its formatted name is not blank.
            val parasha = if (c.parshah != JewishCalendar.Parsha.NONE) f.formatParsha(c).ifBlank { null } else null
            parasha?.let {
                val base = (if (he) "שבת פרשת " else "Shabbat Parashat ") + it
                val special = if (c.specialShabbos != JewishCalendar.Parsha.NONE)
                    f.formatSpecialParsha(c).ifBlank { null } else null
                // A special Shabbat is appended after the parsha, for example "Shabbat Parashat X
                // · Shabbat Y".
                return if (special != null) base + " · " + shabbatWord(he) + " " + special else base
            }
            // Chol HaMoed wording is reached only when no parsha name was found.
            if (c.isCholHamoed) return if (he) "שבת חול המועד" else "Shabbat Chol HaMoed"
        }
        return shabbatWord(he)
    }

    /** Card heading: the Yom Tov names and Shabbat titles of the days, without repeats, joined by " · ". */
    private fun title(days: List<LocalDate>, israel: Boolean, he: Boolean): String {
        // LinkedHashSet keeps first-seen order and drops repeated names, so two days of the same
        // festival appear once.
        val parts = LinkedHashSet<String>()
        days.forEach { t ->
            val cal = jcal(t, israel)
            yomTovBase(cal, he)?.let { parts.add(it) }
            // Only Saturdays add a Shabbat heading. For example, Shavuot on Friday and Saturday
            // outside Israel gives "Shavuot · Shabbat".
            if (t.dayOfWeek == DayOfWeek.SATURDAY) parts.add(shabbatTitle(cal, he))
        }
        return parts.joinToString(" · ")
    }

    // ── footer / local names ────────────────────────────────────────────

    private fun city(prefs: UserPreferences, he: Boolean): String {
        val name = prefs.zmanimManualCity.trim()
        // The first lookup is by display name, the second is a case-insensitive match on name. The
        // match is used only for the English name.
        val city = CityDatabase.findByDisplayName(name)
            ?: CityDatabase.cities.firstOrNull { it.name.equals(name, true) }
        // Without a saved name, use the nearest known city only when it lies within 0.3° of the coordinates.
        if (name.isBlank()) {
            val base = CityDatabase.findNearest(prefs.zmanimManualLat, prefs.zmanimManualLng)
            // Each coordinate must lie within 0.3° on its own. For example, a nearest city at
            // 0.01° and 0.02° away is shown, while one 0.4° away in latitude gives an empty name.
            return if (kotlin.math.abs(base.latitude - prefs.zmanimManualLat) < 0.3 &&
                kotlin.math.abs(base.longitude - prefs.zmanimManualLng) < 0.3
            ) (if (he) base.getDisplayNameHe() else base.name) else ""
        }
        // The Hebrew name always comes from hebrewNameFor, even when no city matched.
        return if (he) CityDatabase.hebrewNameFor(name).replace('_', ' ')
        else (city?.name ?: name.replace('_', ' '))
    }

    // Footer naming the candle-lighting offset and the Havdalah opinion.
    private fun footer(prefs: UserPreferences, he: Boolean): String {
        val k = prefs.candleLightingOffsetMinutes
        return if (he) {
            // This when lists all four opinions and has no else branch, so adding a
            // HavdalahOpinion value stops compilation here and at the English block until it gets
            // a label.
            val havdalah = when (prefs.havdalahOpinion) {
                HavdalahOpinion.STANDARD_8_5 -> "8.5°"
                HavdalahOpinion.MINUTES_42 -> "42 דק׳"
                HavdalahOpinion.MINUTES_50 -> "50 דק׳"
                HavdalahOpinion.MINUTES_72_RT -> "72 דק׳ (רבנו תם)"
            }
            "נרות $k דק׳ לפני השקיעה · הבדלה $havdalah"
        } else {
            val havdalah = when (prefs.havdalahOpinion) {
                HavdalahOpinion.STANDARD_8_5 -> "8.5°"
                HavdalahOpinion.MINUTES_42 -> "42 min"
                HavdalahOpinion.MINUTES_50 -> "50 min"
                HavdalahOpinion.MINUTES_72_RT -> "72 min (Rabbeinu Tam)"
            }
            "Candles $k min before sunset · Havdalah at $havdalah"
        }
    }

    // ── dates ───────────────────────────────────────────────────────────

    private fun weekday(d: LocalDate, he: Boolean): String = if (he) HE_DAYS[d.dayOfWeek.value - 1]
    else if (d.dayOfWeek == DayOfWeek.SATURDAY) "Shabbat" else d.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)

    /** "Thu Nov 20" / "יום ה׳ 20 בנובמבר". */
    internal fun gregorian(d: LocalDate, he: Boolean): String = if (he)
        "${weekday(d, true)} ${d.dayOfMonth} ${HE_MONTHS[d.monthValue - 1]}"
    else "${weekday(d, false)} ${d.month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)} ${d.dayOfMonth}"

    /**
     * The year goes on the left only when the two years differ, and it is always on the right. So
     * a December eve with a January last day shows both years.
     */
    private fun gregorianRange(a: LocalDate, b: LocalDate, he: Boolean): String {
        val left = gregorian(a, he).let { if (a.year != b.year) if (he) "$it ${a.year}" else "$it, ${a.year}" else it }
        return "$left – ${gregorian(b, he)}${if (he) " ${b.year}" else ", ${b.year}"}"
    }

    /** Formatted Hebrew date in Hebrew, or "day month year" in English. */
    private fun hebrewDate(c: JewishCalendar, f: HebrewDateFormatter, he: Boolean): String = if (he)
        /**
         * Hebrew uses the formatter's full date. English builds a numeric day, the month name and
         * the year.
         */
        f.format(c)
    else "${c.jewishDayOfMonth} ${f.formatMonth(c)} ${c.jewishYear}"

    /** One date when both ends share day and month, "day–date" within a month, else two full dates. */
    private fun hebrewRange(a: JewishCalendar, b: JewishCalendar, f: HebrewDateFormatter, he: Boolean): String = when {
        // When both ends have the same day and month, the range is a single date.
        a.jewishDayOfMonth == b.jewishDayOfMonth && a.jewishMonth == b.jewishMonth -> hebrewDate(b, f, he)
        // Within one month only the start day is prefixed. For example, Rosh Hashanah gives "1–"
        // followed by the full date of day 2, with Hebrew numerals in Hebrew.
        a.jewishMonth == b.jewishMonth && a.jewishYear == b.jewishYear ->
            (if (he) f.formatHebrewNumber(a.jewishDayOfMonth) else a.jewishDayOfMonth.toString()) + "–" + hebrewDate(b, f, he)
        else -> hebrewDate(a, f, he) + " – " + hebrewDate(b, f, he)
    }

    // ── fast / mevarchim / clocks ───────────────────────────────────────

    private fun fastNote(
        last: LocalDate, israel: Boolean, lat: Double, lng: Double, zone: TimeZone,
        he: Boolean, fmt: (Date?) -> String
    ): String? {
        // The first fast within a week after the last holy day.
        for (offset in 1..7) {
            // Only the seven days after the last holy day are searched, and the first fast found
            // wins.
            val date = last.plusDays(offset.toLong())
            val idx = jcal(date, israel).yomTovIndex
            // kindFor returns null for days that are not fasts, and those days are skipped.
            val kind = FastSchedule.kindFor(idx) ?: continue
            val noonDate = Date.from(date.atTime(12, 0).atZone(zone.toZoneId()).toInstant())
            // A null result ends the search with no note. Later days are not tried.
            val fastTimes = ZmanimRepository().getFastTimes(kind, lat, lng, zone, noonDate) ?: return null
            val begin =
                if (kind == FastKind.MAJOR)
                    // A major fast's start is labeled with the weekday of the day before the fast
                    // date.
                    weekday(date.minusDays(1), he) + " " + fmt(fastTimes.begin)
                else fmt(fastTimes.begin)
            return if (he) "⏳ צום: ${fastName(idx, true)}, " +
                "${gregorian(date, true)} · $begin – ${fmt(fastTimes.end)}"
            else "⏳ Fast: ${fastName(idx, false)}, ${gregorian(date, false)} · $begin – ${fmt(fastTimes.end)}"
        }
        // No fast was found within the week.
        return null
    }

    private fun mevarchimNote(days: List<LocalDate>, israel: Boolean, timeFormat: ZmanimTimeFormat, he: Boolean, locale: Locale): String? {
        // The note needs a Saturday in the run that the calendar marks as Shabbat Mevarchim.
        val mevarchim = days.firstOrNull { it.dayOfWeek == DayOfWeek.SATURDAY && jcal(it, israel).isShabbosMevorchim }
            ?: return null
        // Starting from the first Rosh Chodesh day within 12 days, this keeps every later day.
        // takeWhile then trims the list to the consecutive Rosh Chodesh days, for example the 6th
        // and 7th days after.
        val roshChodesh = run {
            var started = false
            (1L..12L).map { mevarchim.plusDays(it) }.filter {
                if (started) true else { if (jcal(it, israel).isRoshChodesh) { started = true; true } else false }
            }.takeWhile { jcal(it, israel).isRoshChodesh }
        }
        if (roshChodesh.isEmpty()) return null
        // The month is named from the last Rosh Chodesh day, because with two days the first one
        // is still the 30th of the previous month.
        val cal = jcal(roshChodesh.last(), israel)
        val hebFmt = HebrewDateFormatter().apply { setHebrewFormat(he); setUseGershGershayim(true) }
        val monthName = hebFmt.formatMonth(cal)
        val m = cal.molad // library's api: moladHours / moladMinutes / moladChalakim
        // gregorianMonth is zero-based here, hence the +1.
        val moladDate = LocalDate.of(m.gregorianYear, m.gregorianMonth + 1, m.gregorianDayOfMonth)
        // Chalakim are shown separately, so only hours and minutes go into the LocalTime.
        val moladTime = LocalTime.of(m.moladHours, m.moladMinutes)
        val dtf = DateTimeFormatter.ofPattern(if (timeFormat == ZmanimTimeFormat.TWELVE_HOUR) "h:mm a" else "HH:mm", locale)
        val moladTimeStr = dtf.format(moladTime)
        val chalakim = m.moladChalakim
        val rosh = roshChodesh.joinToString(if (he) " ו" else " & ") { gregorian(it, he) }
        // The molad is labeled as Jerusalem time. It is not converted to the card zone.
        return if (he) "🌙 שבת מברכים · מולד $monthName: ${weekday(moladDate, true)} " +
            "$moladTimeStr ו-$chalakim חלקים (שעון ירושלים) · ראש חודש: $rosh"
        else "🌙 Shabbat Mevarchim · Molad $monthName: ${weekday(moladDate, false)} " +
            "$moladTimeStr and $chalakim chalakim (Jerusalem) · Rosh Chodesh: $rosh"
    }

    /**
     * The week runs from noon on the eve of the first holy day.
     */
    private fun clockNote(eve: LocalDate, zone: ZoneId, he: Boolean): String? {
        // Does the UTC offset change within the week starting at the eve?
        val friday = eve.atTime(12, 0).atZone(zone).toInstant()
        val weekLater = eve.plusDays(7).atTime(12, 0).atZone(zone).toInstant()
        val offsetRules = zone.rules
        // Equal offsets at both ends mean no change is reported, even if a transition and its
        // reversal both fell inside the week.
        if (offsetRules.getOffset(friday) == offsetRules.getOffset(weekLater)) return null
        // The first transition after the eve's noon gives the date. dateTimeAfter converts it to
        // local wall time.
        val transition = offsetRules.nextTransition(friday) ?: return null
        val date = transition.dateTimeAfter.toLocalDate()
        // A gap means clocks jump forward and an overlap means they fall back. The text always
        // says one hour.
        val forward = transition.isGap
        return if (he) "🕐 ${if (forward) "השעון מתקדם בשעה" else "השעון חוזר שעה אחורה"} ב" +
            gregorian(date, true)
        else "🕐 Clocks go ${if (forward) "forward" else "back"} 1 hour on ${gregorian(date, false)}"
    }

    /**
     * Any index not listed falls through to Tisha B'Av.
     */
    private fun fastName(index: Int, he: Boolean): String = when (index) {
        JewishCalendar.SEVENTEEN_OF_TAMMUZ -> if (he) "י״ז בתמוז" else "Shiva Asar B'Tammuz"
        JewishCalendar.FAST_OF_GEDALYAH -> if (he) "צום גדליה" else "Tzom Gedalyah"
        JewishCalendar.YOM_KIPPUR -> if (he) "יום כיפור" else "Yom Kippur"
        JewishCalendar.TENTH_OF_TEVES -> if (he) "עשרה בטבת" else "Asara B'Tevet"
        JewishCalendar.FAST_OF_ESTHER -> if (he) "תענית אסתר" else "Ta'anit Esther"
        else -> if (he) "תשעה באב" else "Tisha B'Av"
    }

    private fun shabbatWord(he: Boolean) = if (he) "שבת" else "Shabbat"

    /**
     * The user's selection is intersected with these keys, so the morning block shows at most
     * these four. morningName has English labels for exactly these.
     */
    private val MORNING_KEYS = listOf(
        "sof_zman_shema_gra", "sof_zman_shema_mga",
        "sof_zman_tefilla_gra", "sof_zman_tefilla_mga"
    )
    /**
     * Placeholder shown wherever a time is null.
     */
    private const val DASH = "—"
    /**
     * Ordered Monday to Sunday to match DayOfWeek.value - 1, so index 5 is Saturday, "שבת".
     */
    private val HE_DAYS = listOf("יום ב׳", "יום ג׳", "יום ד׳", "יום ה׳", "יום ו׳", "שבת", "יום א׳")
    /**
     * Hebrew month names with the "ב" prefix, indexed by monthValue - 1.
     */
    private val HE_MONTHS = listOf(
        "בינואר", "בפברואר", "במרץ", "באפריל", "במאי", "ביוני",
        "ביולי", "באוגוסט", "בספטמבר", "באוקטובר", "בנובמבר", "בדצמבר"
    )
}
