/*
 * Maps a Hebrew-calendar day to its special readings. forDate builds a JewishCalendar for a civil
 * date and the Israel flag, forDay looks the day up through entry, and entry dispatches on the
 * library's yom tov index to one builder per occasion, falling back to Chanukah and then Rosh
 * Chodesh. Each builder returns an Entry holding the weekday DayReadings; Rosh Chodesh and
 * Chanukah also supply a Shabbat maftir, which forDay swaps in. The private vals built through
 * read and readAll rely on the tables above them being initialized first, since an object's
 * properties initialize in textual order.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate

/**
 * Torah, maftir, haftarah and megillah readings for yom tov, Chol HaMoed, fasts, Purim,
 * Chanukah and Rosh Chodesh. Each reading carries a dotted reference ("Book.ch.v-ch.v", parts
 * joined by "||"), its aliyot, and English and Hebrew display labels.
 */
object SpecialReadings {

    /**
     * Matches JewishCalendar.dayOfWeek, which counts Sunday as 1, so Shabbat is 7.
     */
    private const val SHABBAT = 7

    /**
     * Indexed by the library's month number minus one, with Nisan as 1; Adar II (13) is handled
     * before indexing in roshChodeshName.
     */
    private val MONTHS_EN = listOf(
        "Nisan", "Iyar", "Sivan", "Tammuz", "Av", "Elul",
        "Tishrei", "Cheshvan", "Kislev", "Tevet", "Shevat", "Adar",
    )
    /**
     * Parallel to MONTHS_EN, with the same indexing.
     */
    private val MONTHS_HE = listOf(
        "ניסן", "אייר", "סיון", "תמוז", "אב", "אלול",
        "תשרי", "חשון", "כסלו", "טבת", "שבט", "אדר",
    )
    /**
     * Every book passed to readAll must have an entry here, since getValue throws
     * NoSuchElementException for a missing key. Megillah books are absent because their readings
     * are built directly as SpecialReading.
     */
    private val HEBREW_BOOKS = mapOf(
        "Genesis" to "בראשית", "Exodus" to "שמות", "Leviticus" to "ויקרא", "Numbers" to "במדבר",
        "Deuteronomy" to "דברים", "Joshua" to "יהושע", "I Samuel" to "שמואל א", "II Samuel" to "שמואל ב",
        "I Kings" to "מלכים א", "II Kings" to "מלכים ב", "Isaiah" to "ישעיהו", "Jeremiah" to "ירמיהו",
        "Ezekiel" to "יחזקאל", "Habakkuk" to "חבקוק", "Zechariah" to "זכריה",
    )
    /**
     * Letter for each tens digit, used by hebrewNumber; index 0 is empty, so a number with no tens
     * digit gets no tens letter.
     */
    private val TENS = listOf("", "י", "כ", "ל", "מ", "נ", "ס", "ע", "פ", "צ")
    /**
     * Letter for each ones digit, with the same empty slot for 0.
     */
    private val ONES = listOf("", "א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט")

    // ---- megillot: chapter count of each book, read whole ----
    private val MEGILLAH_CHAPTERS = mapOf(
        "Esther" to 10, "Song of Songs" to 8, "Ruth" to 4, "Lamentations" to 5, "Ecclesiastes" to 12,
    )

    // ---- Rosh Chodesh ----
    private val ROSH_CHODESH =
        read("Numbers", "28:1-15", al("Numbers", "28:1-28:3", "28:3-28:5", "28:6-28:10", "28:11-28:15"))

    // ---- minor fasts ----
    private val FAST = read(
        "Exodus", "32:11-14, 34:1-10", al("Exodus", "32:11-32:14", "34:1-34:3", "34:4-34:10"),
    )

    // ---- passages shared by several yom tov days ----
    private val LEVITICUS_23 = read(
        "Leviticus", "22:26-23:44",
        al("Leviticus", "22:26-23:3", "23:4-23:14", "23:15-23:22", "23:23-23:32", "23:33-23:44"),
    )
    /**
     * Serves as the torah reading of both Pesach VIII and Shavuot II.
     */
    private val DEUTERONOMY_16 = read(
        "Deuteronomy", "15:19-16:17",
        al("Deuteronomy", "15:19-15:23", "16:1-16:3", "16:4-16:8", "16:9-16:12", "16:13-16:17"),
    )
    private val SHEMINI_MAFTIR = read("Numbers", "29:35-30:1") // shared by Shemini Atzeret/Simchat Torah

    /**
     * Megillot carry only the bare book name as their reference and no aliyot; megillahRef expands
     * a name into a whole-book range.
     */
    private val ESTHER = SpecialReading("Esther", labelEn = "Megillat Esther", labelHe = "מגילת אסתר")
    private val SONG_OF_SONGS = SpecialReading("Song of Songs", labelEn = "Shir HaShirim", labelHe = "שיר השירים")
    private val RUTH = SpecialReading("Ruth", labelEn = "Megillat Ruth", labelHe = "מגילת רות")
    private val LAMENTATIONS = SpecialReading("Lamentations", labelEn = "Eicha", labelHe = "איכה")
    private val ECCLESIASTES = SpecialReading("Ecclesiastes", labelEn = "Kohelet", labelHe = "קהלת")

    /**
     * Whole-book dotted range from MEGILLAH_CHAPTERS, so "Ruth" gives "Ruth.1-4"; a book not in
     * the table comes back unchanged.
     */
    fun megillahRef(book: String): String = MEGILLAH_CHAPTERS[book]?.let { "$book.1-$it" } ?: book

    fun forDate(date: LocalDate, israel: Boolean, nusach: Nusach): DayReadings? {
        // inIsrael is set before the lookup because entry reads it directly, and the library's yom
        // tov index depends on it, e.g. 16 Nisan is yom tov only outside Israel.
        val c = JewishCalendar(date).apply { inIsrael = israel }
        return forDay(c, nusach)
    }

    /**
     * Returns null when the day has no special reading. On Shabbat the weekday torah and haftarah
     * are dropped, and the maftir becomes the Entry's shabbatMaftir, which only Rosh Chodesh and
     * Chanukah set. Labels and megillah are kept, so a yom tov on Shabbat yields just its labels
     * and any megillah.
     */
    fun forDay(cal: JewishCalendar, nusach: Nusach): DayReadings? {
        val e = entry(cal, nusach) ?: return null
        return if (cal.dayOfWeek == SHABBAT)
            e.readings.copy(torah = null, maftir = e.shabbatMaftir, haftarah = null)
        else e.readings
    }

    /**
     * Pairs the weekday readings with the maftir to use instead on Shabbat; null means no Shabbat
     * maftir.
     */
    private class Entry(val readings: DayReadings, val shabbatMaftir: SpecialReading? = null)

    /**
     * Yom tov indexes are checked first, so a day such as Rosh Hashana that is also Rosh Chodesh
     * gets its own readings. Unlisted indexes fall to the else branch, where Chanukah is tested
     * before Rosh Chodesh, so a Rosh Chodesh inside Chanukah reaches chanukah(), which merges
     * both.
     */
    private fun entry(cal: JewishCalendar, nusach: Nusach): Entry? {
        val d = cal.jewishDayOfMonth
        val edot = nusach == Nusach.EDOT_HAMIZRACH
        // JewishCalendar yom tov indexes
        return when (cal.yomTovIndex) {
            JewishCalendar.PESACH -> pesach(cal, d, edot)
            JewishCalendar.CHOL_HAMOED_PESACH -> pesachCholHamoed(cal, d)
            JewishCalendar.SHAVUOS -> shavuot(cal, d, edot)
            JewishCalendar.SEVENTEEN_OF_TAMMUZ -> fast("Shiva Asar B'Tammuz", "י\"ז בתמוז")
            JewishCalendar.TISHA_BEAV -> tishaBav()
            JewishCalendar.ROSH_HASHANA -> roshHashana(d)
            JewishCalendar.FAST_OF_GEDALYAH -> fast("Tzom Gedalyah", "צום גדליה")
            JewishCalendar.YOM_KIPPUR -> yomKippur()
            JewishCalendar.SUCCOS -> sukkot(cal, d)
            JewishCalendar.CHOL_HAMOED_SUCCOS, JewishCalendar.HOSHANA_RABBA -> sukkotCholHamoed(cal, d)
            // Outside Israel the following day arrives with the SIMCHAS_TORAH index and is handled
            // by the next branch.
            JewishCalendar.SHEMINI_ATZERES -> if (cal.inIsrael) simchatTorah() else sheminiAtzeret(cal)
            JewishCalendar.SIMCHAS_TORAH -> simchatTorah()
            JewishCalendar.TENTH_OF_TEVES -> fast("Asara B'Tevet", "עשרה בטבת")
            JewishCalendar.FAST_OF_ESTHER -> fast("Ta'anit Esther", "תענית אסתר")
            JewishCalendar.PURIM -> purim()
            else -> if (cal.isChanukah && cal.dayOfChanukah > 0) chanukah(cal)
            else if (cal.isRoshChodesh) roshChodesh(cal) else null
        }
    }

    private fun roshChodesh(cal: JewishCalendar): Entry {
        val (en, he) = roshChodeshName(cal)
        // Rosh Chodesh on Shabbat keeps only Numbers 28:9-15 as maftir, with no aliyot listed.
        return Entry(day(en, he, torah = ROSH_CHODESH), shabbatMaftir = read("Numbers", "28:9-15"))
    }

    private fun chanukah(cal: JewishCalendar): Entry {
        val n = cal.dayOfChanukah
        val en = chanukahLabel(n, hebrew = false)
        val he = chanukahLabel(n, hebrew = true)
        var maftir = chanukahNasi(n)
        var torah = chanukahWeekday(n)
        if (cal.isRoshChodesh) {
            // When a Chanukah day is also Rosh Chodesh, the torah leads with Numbers 28:1-15 and
            // ends with that day's Nasi as a fourth aliyah. Day 6 gives i = 36 and the span
            // 7:42-47, so the ref becomes Numbers.28.1-15||Numbers.7.42-47. The Shabbat maftir
            // likewise joins 28:9-15 with the Nasi.
            val i = n * 6
            torah = read("Numbers", "28:1-15, 7:${i + 6}-${i + 11}", al("Numbers",
                "28:1-28:5", "28:6-28:10", "28:11-28:15", "7:${i + 6}-7:${i + 11}"))
            maftir = read("Numbers", "28:9-15, 7:${i + 6}-${i + 11}",
                al("Numbers", "28:9-28:15", "7:${i + 6}-7:${i + 11}"))
        }
        return Entry(day(en, he, torah = torah), shabbatMaftir = maftir)
    }

    private fun chanukahLabel(n: Int, hebrew: Boolean): String =
        if (hebrew) "חנוכה, יום ${hebrewNumber(n)}" else "Chanukah Day $n"

    // the day's Nasi, read as maftir on Shabbat Chanukah
    private fun chanukahNasi(n: Int): SpecialReading = when (n) {
        // Days 1 and 8 have fixed spans. Days 2-7 read six verses starting at 6n+6, so day 2 gives
        // 7:18-23 and day 7 gives 7:48-53.
        1 -> read("Numbers", "7:1-17")
        8 -> read("Numbers", "7:54-8:4")
        else -> { val i = n * 6; read("Numbers", "7:${i + 6}-${i + 11}") }
    }

    private fun chanukahWeekday(n: Int): SpecialReading = when (n) {
        1 -> read("Numbers", "7:1-17", al("Numbers", "7:1-7:11", "7:12-7:14", "7:15-7:17"))
        8 -> read("Numbers", "7:54-8:4", al("Numbers", "7:54-7:56", "7:57-7:59", "7:60-8:4"))
        else -> {
            // Days 2-7 read twelve verses, that day's Nasi plus the next, split 3, 3 and 6. Day 2
            // gives 7:18-29 with aliyot 7:18-20, 7:21-23 and 7:24-29.
            val i = n * 6
            read("Numbers", "7:${i + 6}-${i + 17}", al("Numbers",
                "7:${i + 6}-7:${i + 8}", "7:${i + 9}-7:${i + 11}", "7:${i + 12}-7:${i + 17}"))
        }
    }

    /**
     * All four minor fasts dispatched in entry share the FAST reading; only the labels differ.
     */
    private fun fast(en: String, he: String) = Entry(day(en, he, torah = FAST))

    private fun tishaBav(): Entry {
        val torah = read("Deuteronomy", "4:25-40", al("Deuteronomy", "4:25-4:29", "4:30-4:35", "4:36-4:40"))
        val haftarah = read("Jeremiah", "8:13-9:23")
        // Tisha B'Av is the one fast that also carries a megillah, Lamentations.
        return Entry(day("Tisha B'Av", "תשעה באב", torah = torah, haftarah = haftarah, megillah = LAMENTATIONS))
    }

    /**
     * Purim has a three-aliyah torah reading and Esther, with no maftir or haftarah.
     */
    private fun purim() = Entry(day(
        "Purim", "פורים",
        torah = read("Exodus", "17:8-16", al("Exodus", "17:8-17:10", "17:11-17:13", "17:14-17:16")),
        megillah = ESTHER,
    ))

    // ---- Pesach yom tov, by day of Nisan; Edot HaMizrach differ only in the first day's haftarah ----
    private fun pesach(cal: JewishCalendar, d: Int, edot: Boolean): Entry {
        // Song of Songs goes with any Pesach yom tov on Shabbat except 15 Nisan outside Israel;
        // forDay keeps the megillah on Shabbat while clearing the readings.
        val megillah = if (cal.dayOfWeek == SHABBAT && (d != 15 || cal.inIsrael)) SONG_OF_SONGS else null
        // Any day other than 15, 16 and 21 gets the eighth-day readings.
        val readings = when (d) {
            15 -> day(
                "Pesach I", "פסח א׳",
                torah = read("Exodus", "12:21-51", al(
                    "Exodus", "12:21-12:24", "12:25-12:28", "12:29-12:36", "12:37-12:42", "12:43-12:51",
                )),
                maftir = read("Numbers", "28:16-25"),
                haftarah = if (edot) read("Joshua", "5:2-6:1, 6:27")
                else read("Joshua", "3:5-7, 5:2-6:1, 6:27"),
                megillah = megillah,
            )
            16 -> day(
                "Pesach II", "פסח ב׳",
                torah = LEVITICUS_23,
                maftir = read("Numbers", "28:16-25"),
                haftarah = read("II Kings", "23:1-9, 21-25"),
                megillah = megillah,
            )
            21 -> day(
                "Pesach VII", "שביעי של פסח",
                torah = read("Exodus", "13:17-15:26", al(
                    "Exodus", "13:17-13:22", "14:1-14:8", "14:9-14:14", "14:15-14:25", "14:26-15:26",
                )),
                maftir = read("Numbers", "28:19-25"),
                haftarah = read("II Samuel", "22:1-51"),
                megillah = megillah,
            )
            else -> day( // 22 Nisan
                "Pesach VIII", "אחרון של פסח",
                torah = DEUTERONOMY_16,
                maftir = read("Numbers", "28:19-25"),
                haftarah = read("Isaiah", "10:32-12:6"),
                megillah = megillah,
            )
        }
        return Entry(readings)
    }

    // ---- Pesach Chol HaMoed: the day's passage followed by the Numbers 28:19-25 maftir ----
    private fun pesachChm(book: String, spans: String, vararg aliyot: String): SpecialReading =
        readAll(listOf(book to spans, "Numbers" to "28:19-25"), al(book, *aliyot) + "Numbers 28:19-28:25")

    /**
     * Each val adds a fourth aliyah of Numbers 28:19-25 to the day's three. PESACH_CHM_13, for
     * example, has ref Exodus.13.1-16||Numbers.28.19-25 and the English label "Exodus 13:1-16;
     * Numbers 28:19-25".
     */
    private val PESACH_CHM_LEVITICUS = pesachChm("Leviticus", "22:26-23:44",
        "22:26-23:8", "23:9-23:14", "23:15-23:44")
    private val PESACH_CHM_13 = pesachChm("Exodus", "13:1-16",
        "13:1-13:4", "13:5-13:10", "13:11-13:16")
    private val PESACH_CHM_22 = pesachChm("Exodus", "22:24-23:19",
        "22:24-22:26", "22:27-23:5", "23:6-23:19")
    private val PESACH_CHM_34 = pesachChm("Exodus", "34:1-26",
        "34:1-34:10", "34:11-34:17", "34:18-34:26")
    private val PESACH_CHM_9 = pesachChm("Numbers", "9:1-14",
        "9:1-9:5", "9:6-9:8", "9:9-9:14")

    private fun pesachCholHamoed(cal: JewishCalendar, d: Int): Entry {
        // The day number is d - 15, so 16 Nisan is day 1 and 20 Nisan is day 5.
        val en = "Chol HaMoed Pesach Day ${d - 15}"
        val he = "חול המועד פסח"
        // On Shabbat only Song of Songs is returned.
        if (cal.dayOfWeek == SHABBAT) return Entry(day(en, he, megillah = SONG_OF_SONGS))
        val torah = if (d == 16) PESACH_CHM_LEVITICUS else {
            // a Shabbat within 17-20 Nisan drops the Exodus 34 reading
            val anyShabbat = (17..20).any { isShabbat(cal, it) }
            val order = listOf(PESACH_CHM_13, PESACH_CHM_22) +
                if (anyShabbat) listOf(PESACH_CHM_9) else listOf(PESACH_CHM_34, PESACH_CHM_9)
            // Picks the reading by counting the non-Shabbat days from 17 Nisan through d. With no
            // Shabbat in 17-20, d = 19 counts 3 and takes index 2, Exodus 34. With Shabbat on 18,
            // d = 19 counts 2 (Exodus 22) and d = 20 counts 3 (Numbers 9).
            order[(17..d).count { !isShabbat(cal, it) } - 1]
        }
        return Entry(day(en, he, torah = torah))
    }

    // ---- Shavuot: the nusach changes only the second day's haftarah ----
    private fun shavuot(cal: JewishCalendar, d: Int, edot: Boolean): Entry {
        // Both days share this maftir. Any d other than 6 Sivan takes the second-day readings.
        val maftir = read("Numbers", "28:26-31")
        return Entry(if (d == 6) day(
            "Shavuot I", "שבועות א׳",
            torah = read("Exodus", "19:1-20:23", al(
                "Exodus", "19:1-19:6", "19:7-19:13", "19:14-19:19", "19:20-20:14", "20:15-20:23")),
            maftir = maftir,
            haftarah = read("Ezekiel", "1:1-28, 3:12"),
            megillah = if (cal.inIsrael) RUTH else null, // outside Israel Ruth is read on the second day
        ) else day(
            "Shavuot II", "שבועות ב׳",
            torah = DEUTERONOMY_16,
            maftir = maftir,
            haftarah = read("Habakkuk", if (edot) "3:1-19" else "2:20-3:19"),
            megillah = RUTH,
        ))
    }

    // ---- Rosh Hashana: each day has its own torah and haftarah ----
    private fun roshHashana(d: Int): Entry {
        // This is the first day's torah; the second day builds its own Genesis 22 reading below,
        // and both days share the maftir and the same labels.
        val torah = read("Genesis", "21:1-34", al(
            "Genesis", "21:1-21:4", "21:5-21:12", "21:13-21:21", "21:22-21:27", "21:28-21:34"))
        val maftir = read("Numbers", "29:1-6")
        // Any day other than 1 Tishrei gets the second day's readings.
        return Entry(if (d == 1) day(
            "Rosh Hashana", "ראש השנה", torah = torah, maftir = maftir,
            haftarah = read("I Samuel", "1:1-2:10"),
        ) else day(
            "Rosh Hashana", "ראש השנה", torah = read("Genesis", "22:1-24", al(
                "Genesis", "22:1-22:3", "22:4-22:8", "22:9-22:14", "22:15-22:19", "22:20-22:24")),
            maftir = maftir, haftarah = read("Jeremiah", "31:2-20"),
        ))
    }

    /**
     * Yom Kippur's torah is divided into six aliyot.
     */
    private fun yomKippur() = Entry(day(
        "Yom Kippur", "יום כיפור",
        torah = read("Leviticus", "16:1-34", al(
            "Leviticus", "16:1-16:6", "16:7-16:11", "16:12-16:17",
            "16:18-16:24", "16:25-16:30", "16:31-16:34")),
        maftir = read("Numbers", "29:7-11"),
        haftarah = read("Isaiah", "57:14-58:14"),
    ))

    // ---- Sukkot: both days read Leviticus 23; the haftarah differs ----
    private fun sukkot(cal: JewishCalendar, d: Int): Entry {
        // Only 15 Tishrei counts as the first day; any other day gets the Sukkot II labels and the
        // I Kings haftarah. Ecclesiastes is attached only on Shabbat in Israel.
        val first = d == 15
        return Entry(day(
            if (first) "Sukkot I" else "Sukkot II",
            if (first) "סוכות א׳" else "סוכות ב׳",
            torah = LEVITICUS_23,
            maftir = read("Numbers", "29:12-16"),
            haftarah = if (first) read("Zechariah", "14:1-21") else read("I Kings", "8:2-21"),
            megillah = if (cal.dayOfWeek == SHABBAT && cal.inIsrael) ECCLESIASTES else null,
        ))
    }

    // verse range in Numbers 29 of the offerings for day k of Sukkot
    private fun korban(k: Int): Pair<Int, Int> {
        // k is the day of Sukkot, and each day moves three verses on: k = 2 gives 29:17-19, k = 3
        // gives 29:20-22 and k = 7 gives 29:32-34.
        val b = 17 + (k - 2) * 3
        return b to b + 2
    }
    /**
     * Formats korban(k) as an aliyah span such as 29:20-29:22.
     */
    private fun sec(k: Int): String { val (a, b) = korban(k); return "29:$a-29:$b" }

    private fun sukkotCholHamoed(cal: JewishCalendar, d: Int): Entry {
        val raba = d == 21
        // Labels other than Hoshana Raba number the day as d - 15, so 17 Tishrei is day 2.
        val en = if (raba) "Hoshana Raba" else "Chol HaMoed Sukkot Day ${d - 15}"
        val he = if (raba) "הושענא רבה" else "חול המועד סוכות"
        // On Shabbat only Ecclesiastes is returned.
        if (cal.dayOfWeek == SHABBAT) return Entry(day(en, he, megillah = ECCLESIASTES))
        // In Israel the day's own section is read four times. 18 Tishrei gives k = 4, the ref
        // 29:23-25 and four identical aliyot Numbers 29:23-29:25.
        val torah = if (cal.inIsrael) {
            val (a, b) = korban(d - 14)
            read("Numbers", "29:$a-$b", List(4) { "Numbers 29:$a-29:$b" })
        } else {
            // Outside Israel the reading spans three consecutive days' sections starting at front,
            // and the fourth aliyah rereads sections fourth and fourth + 1. For 17 Tishrei, front
            // = 2 and back = 4 give 29:17-25 with aliyot 29:17-19, 20-22, 23-25 and 29:17-22.
            // Hoshana Raba fixes front at 5 and fourth at 6, giving 29:26-34 and a fourth aliyah
            // of 29:29-34.
            val front = if (raba) 5 else d - 15
            val back = front + 2
            val fourth = if (raba) 6 else d - 15
            val (a, _) = korban(front)
            val (_, z) = korban(back)
            read("Numbers", "29:$a-$z", al("Numbers",
                sec(front), sec(front + 1), sec(back), "29:${korban(fourth).first}-29:${korban(fourth + 1).second}"))
        }
        return Entry(day(en, he, torah = torah))
    }

    // ---- Shemini Atzeret / Simchat Torah: in Israel both fall on one day, which takes Simchat Torah's readings ----
    private fun sheminiAtzeret(cal: JewishCalendar): Entry = Entry(day(
        "Shemini Atzeret", "שמיני עצרת",
        torah = read("Deuteronomy", "14:22-16:17", al(
            "Deuteronomy", "14:22-14:29", "15:1-15:18", "15:19-16:3", "16:4-16:8", "16:9-16:17")),
        maftir = SHEMINI_MAFTIR,
        haftarah = read("I Kings", "8:54-66"),
        megillah = if (cal.dayOfWeek == SHABBAT) ECCLESIASTES else null,
    ))

    private fun simchatTorah(): Entry {
        // Two books make one torah reading. readAll joins them into
        // Deuteronomy.33.1-34.12||Genesis.1.1-2.3, with six Deuteronomy aliyot followed by one
        // Genesis aliyah.
        val torot = listOf(
            "Deuteronomy" to "33:1-34:12",
            "Genesis" to "1:1-2:3",
        )
        return Entry(day(
            "Simchat Torah", "שמחת תורה",
            torah = readAll(torot, al(
                "Deuteronomy", "33:1-33:7", "33:8-33:12", "33:13-33:17", "33:18-33:21",
                "33:22-33:26", "33:27-34:12") + al("Genesis", "1:1-2:3")),
            maftir = SHEMINI_MAFTIR,
            haftarah = read("Joshua", "1:1-18"),
        ))
    }

    // ---- building blocks ----
    private fun day(
        en: String,
        he: String,
        torah: SpecialReading? = null,
        maftir: SpecialReading? = null,
        haftarah: SpecialReading? = null,
        megillah: SpecialReading? = null,
    ) = DayReadings(en, he, torah, maftir, haftarah, megillah)

    /**
     * Prefixes each span with the book and a space and keeps the colon form, so al("Exodus",
     * "17:8-17:10") gives ["Exodus 17:8-17:10"]; aliyot are never converted to dotted form.
     */
    private fun al(book: String, vararg aliyot: String): List<String> =
        aliyot.map { "$book $it" }

    /**
     * Single-book form of readAll. Its spans may still hold several comma-separated segments, and
     * each becomes a separate dotted part.
     */
    private fun read(book: String, spans: String, aliyot: List<String> = emptyList()) =
        readAll(listOf(book to spans), aliyot)

    // dotted reference plus English and Hebrew display labels
    private fun readAll(parts: List<Pair<String, String>>, aliyot: List<String>): SpecialReading {
        // Each part can yield several dotted refs, all joined with "||", while the English and
        // Hebrew labels join parts with "; ". The Hebrew label swaps every run of digits for
        // hebrewNumber, so "23:1-9, 21-25" becomes "כג:א-ט, כא-כה".
        val ref = parts.flatMap { (b, s) -> dottedSpans(b, s) }.joinToString("||")
        val en = parts.joinToString("; ") { (b, s) -> "$b $s" }
        val he = parts.joinToString("; ") { (b, s) ->
            "${HEBREW_BOOKS.getValue(b)} ${s.replace(Regex("\\d+")) { hebrewNumber(it.value.toInt()) }}"
        }
        return SpecialReading(ref, aliyot, en, he)
    }

    /**
     * Finds the weekday of another day in cal's month by shifting cal's own weekday by the
     * difference in day numbers, where 6 after the shift to zero-based means Saturday. If cal is
     * Thursday (5) on 19 Nisan, day 21 gives floorMod(4 + 2, 7) = 6, so Shabbat. The result is
     * only meaningful for days in the same month as cal.
     */
    private fun isShabbat(cal: JewishCalendar, dayOfMonth: Int): Boolean = // Sunday-based jewish dayOfWeek
        Math.floorMod(cal.dayOfWeek - 1 + (dayOfMonth - cal.jewishDayOfMonth), 7) == 6

    // "ch:v-ch:v, v-v" → dotted refs, carrying the chapter into segments that give only verses
    // ("23:1-9, 21-25" → 23.1-9, 23.21-25)
    private fun dottedSpans(book: String, spans: String): List<String> {
        // chapter holds the last chapter seen and starts empty, so the first segment must name its
        // own chapter. A segment with no '-' is a single verse: "6:27" becomes Joshua.6.27 with no
        // range suffix. A cross-chapter end such as 22:26-23:44 sets chapter to 23 for any
        // following segment.
        var chapter = ""
        return spans.split(',').map { it.trim() }.map { s ->
            val a = s.substringBefore('-')
            val b = s.substringAfter('-', "")
            val dotted = if (a.contains(':')) a.replace(':', '.') else "$chapter.$a"
            val startChapter = dotted.substringBefore('.')
            chapter = if (b.contains(':')) b.substringBefore(':') else startChapter
            "$book.$dotted" + (if (b.isEmpty()) "" else "-${b.replace(':', '.')}")
        }
    }

    // on the 30th, Rosh Chodesh is named for the month that begins the next day
    private fun roshChodeshName(cal: JewishCalendar): Pair<String, String> {
        var m = cal
        // On the 30th the next civil day's calendar supplies the month, so 30 Shevat in a leap
        // year becomes 1 Adar and is named Adar I.
        if (cal.jewishDayOfMonth == 30) m = JewishCalendar(cal.localDate.plusDays(1))
        val idx = m.jewishMonth
        val leap = m.isJewishLeapYear
        // Adar in a leap year means Adar I. Adar II (13) is caught before indexing, so the list
        // index stays within 0-11.
        val en = when {
            idx == JewishDate.ADAR && leap -> "Adar I"
            idx == JewishDate.ADAR_II -> "Adar II"
            else -> MONTHS_EN[idx - 1]
        }
        val he = when {
            idx == JewishDate.ADAR && leap -> "אדר א׳"
            idx == JewishDate.ADAR_II -> "אדר ב׳"
            else -> MONTHS_HE[idx - 1]
        }
        return "Rosh Chodesh $en" to "ראש חודש $he"
    }

    // 15 and 16 are written 9+6 / 9+7 (טו / טז) rather than spelling a divine name
    private fun hebrewNumber(n: Int): String {
        // Handles numbers below 200. Values of 100-199 get a ק prefix, and the remainder below 100
        // is spelled tens then ones, so 115 gives קטו and 23 gives כג; zero gives an empty string.
        val prefix = if (n >= 100) "ק" else ""
        val r = n % 100
        val letters = when (r) {
            15 -> "טו"
            16 -> "טז"
            else -> "${TENS[r / 10]}${ONES[r % 10]}"
        }
        return prefix + letters
    }
}
