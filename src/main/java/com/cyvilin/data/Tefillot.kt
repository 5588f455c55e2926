/*
 * Maps a prayer button and a nusach, plus a service day, candle kind or kiddush kind where
 * relevant, to ordered lists of Wikisource section specs; the object holds only constants and no
 * mutable state. refsFor dispatches on the button, filling defaults for missing arguments, to the
 * per-button functions such as serviceRefs, candleLightingRefs or tableRefs. allPrayerSpecs and
 * tableSpecs run every combination through those functions and drop duplicates. Blessing texts
 * come back as TableRefs, whose shownFrom marks a text taken from the Sefard book rather than the
 * nusach's own.
 */
package com.cyvilin.data

/**
 * The prayer / ritual catalogue: which Wikisource passages each button shows, per nusach.
 *
 * A spec is either a whole Wikisource section `"<book>, <section>"` (no `@`) or an
 * `@`-prefixed path, optionally chained with `>>` (continue up to a stop) or `<<`
 * (exclude a trailing section).
 */
object Tefillot {

    // Title of the Chabad siddur on Wikisource.
    private const val CHABAD = "Weekday Siddur Chabad"

    /** Separator between refs joined into one string. */
    const val REF_SEPARATOR = "||"

    /** Kiddush variants listed under the kiddush button. */
    private val KIDDUSH_KINDS: List<TableText> = listOf(
        TableText.KIDDUSH_EVENING, TableText.KIDDUSH_DAY,
        TableText.KIDDUSH_YOM_TOV_EVENING, TableText.KIDDUSH_YOM_TOV_DAY,
        TableText.KIDDUSH_ROSH_HASHANAH_EVENING,
    )

    /**
     * Ashkenaz and Edot HaMizrach return two plain section refs, the moon blessing followed by an
     * Aleinu section taken from a different service; the other two return a single ref.
     */
    fun kiddushLevanaRefs(nusach: Nusach): List<String> = when (nusach) {
        Nusach.ASHKENAZ -> listOf(
            "Siddur Ashkenaz, Weekday, Maariv, Birkat HaLevana",
            "Siddur Ashkenaz, Shabbat, Maariv, Aleinu",
        )
        Nusach.SEFARD -> listOf("Siddur Sefard, Kiddush Levanah")
        Nusach.EDOT_HAMIZRACH -> listOf(
            "Siddur Edot HaMizrach, Blessing of the Moon",
            "Siddur Edot HaMizrach, Weekday Arvit, Alenu",
        )
        // With the CHABAD constant substituted this reads "Weekday Siddur Chabad, Kiddush
        // Levanah".
        Nusach.CHABAD -> listOf("$CHABAD, Kiddush Levanah")
    }

    /** Wikisource ref for a named section of the Torah Or siddur's Kabbalat Shabbat page. */
    private fun torahOr(heading: String) =
        WikisourceText.ref("סידור תורה אור/קבלת שבת", heading)

    /**
     * Each nusach gets one plain section; Chabad has no separate entry and returns exactly the
     * Sefard string.
     */
    fun havdalahRefs(nusach: Nusach): List<String> = when (nusach) {
        Nusach.ASHKENAZ -> listOf("Siddur Ashkenaz, Shabbat, Havdalah")
        Nusach.SEFARD, Nusach.CHABAD -> listOf("Siddur Sefard, Motzaei Shabbat , Havdala")
        Nusach.EDOT_HAMIZRACH -> listOf("Siddur Edot HaMizrach, Havdalah, Havdala")
    }

    /**
     * The numbered ranges here pair with serviceRefs' weekday Shacharit. Ashkenaz ends at "Torah
     * Study 1" where Shacharit starts with "Torah Study 2-3", Sefard takes "Blessings on Torah
     * 1-6" against "7-26", and Chabad takes "Morning Blessings 1-31" against "32". Editing one
     * side means editing the other.
     */
    fun birchotHashacharRefs(nusach: Nusach): List<String> = when (nusach) {
        Nusach.ASHKENAZ -> listOf(
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Modeh Ani",
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Netilat Yadayim",
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Asher Yatzar",
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Elokai Neshama",
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Tzitzit",
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Torah Blessings",
            "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Torah Study 1",
        )
        // Mixes an "@"-prefixed whole-path spec for the arising prayers with two plain section
        // refs.
        Nusach.SEFARD -> listOf(
            all("Siddur Sefard, Upon Arising"),
            "Siddur Sefard, Weekday Shacharit, Morning Blessings",
            "Siddur Sefard, Weekday Shacharit, Blessings on Torah 1-6",
        )
        Nusach.EDOT_HAMIZRACH -> listOf(all("Siddur Edot HaMizrach, Preparatory Prayers"))
        // These literals spell out the same prefix that the CHABAD constant holds.
        Nusach.CHABAD -> listOf(
            "Weekday Siddur Chabad, Shacharit, Upon Arising",
            "Weekday Siddur Chabad, Shacharit, Morning Blessings 1-31",
        )
    }

    /** Ref covering everything under [path]. */
    private fun all(path: String) = "@$path"

    /** Ref covering [path] from its start up to [leaf]. */
    private fun after(path: String, leaf: String) = "@$path>>$leaf"

    /**
     * One plain section per nusach; no "@" path specs are used.
     */
    fun shemaAlHamitaRefs(nusach: Nusach): List<String> = when (nusach) {
        Nusach.ASHKENAZ -> listOf("Siddur Ashkenaz, Weekday, Maariv, Keri'at Shema al Hamita")
        Nusach.SEFARD -> listOf("Siddur Sefard, Bedtime Shema")
        Nusach.EDOT_HAMIZRACH -> listOf("Siddur Edot HaMizrach, Bedtime Shema")
        Nusach.CHABAD -> listOf("Weekday Siddur Chabad, Bedtime Shema")
    }

    /**
     * Candle lighting page per nusach. All but Edot HaMizrach read the matching
     * header of the linear Sefard Shabbat siddur.
     */
    fun candleLightingRefs(nusach: Nusach, kind: CandleKind): List<String> =
        if (nusach == Nusach.EDOT_HAMIZRACH) listOf("Siddur Edot HaMizrach, Shabbat Candle Lighting")
        else {
            // Non-Edot HaMizrach kinds share one page and differ only in heading. For example,
            // YOM_TOV yields "Shabbat Siddur Sefard Linear, Candle Lighting, Candle Lighting for
            // Yom Tov", even for Ashkenaz or Chabad. Edot HaMizrach ignores kind entirely.
            val header = when (kind) {
                CandleKind.SHABBAT -> "Candle Lighting for Shabbos"
                CandleKind.YOM_TOV -> "Candle Lighting for Yom Tov"
                CandleKind.SHABBAT_YOM_TOV -> "Candle Lighting when Shabbos occurs on Yom Tov"
            }
            listOf("Shabbat Siddur Sefard Linear, Candle Lighting, $header")
        }

    /** Section(s) per service button × nusach × day. */
    fun serviceRefs(button: PrayerButton, nusach: Nusach, day: ServiceDay): List<String> {
        // Only SHABBAT counts here, so EREV_SHABBAT falls to the weekday lists. The exceptions are
        // Sefard and Chabad Mincha, which switch on day directly.
        val shabbat = day == ServiceDay.SHABBAT
        return when (nusach) {
            // Any button other than SHACHARIT or MINCHA gets Maariv. On a weekday that spec is
            // built by appending "<<" to an all() spec, giving "@Siddur Ashkenaz, Weekday,
            // Maariv<<Siddur Ashkenaz, Weekday, Maariv, Birkat HaLevana". The moon blessing is
            // left out because kiddushLevanaRefs supplies it separately.
            Nusach.ASHKENAZ -> when (button) {
                // Shabbat yields two specs: the Shabbat Shacharit path up to the Tzitzit leaf via
                // ">>", then all of Musaf. Weekday puts the "Torah Study 2-3" section first, then
                // "@Siddur Ashkenaz, Weekday, Shacharit>>…, Torah Study".
                PrayerButton.SHACHARIT -> if (shabbat) listOf(
                    after(
                        "Siddur Ashkenaz, Shabbat, Shacharit",
                        "Siddur Ashkenaz, Shabbat, Shacharit, Preparatory Prayers, Tzitzit",
                    ),
                    all("Siddur Ashkenaz, Shabbat, Musaf LeShabbat"),
                ) else listOf(
                    "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Torah Study 2-3",
                    after(
                        "Siddur Ashkenaz, Weekday, Shacharit",
                        "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Torah Study",
                    ),
                )
                // There is no Erev Shabbat variant for Ashkenaz, so WEEKDAY and EREV_SHABBAT
                // return the same spec.
                PrayerButton.MINCHA -> listOf(
                    all(
                        if (shabbat) "Siddur Ashkenaz, Shabbat, Minchah"
                        else "Siddur Ashkenaz, Weekday, Minchah",
                    ),
                )
                // everything else -> maariv.
                else -> if (shabbat) listOf(
                    all("Siddur Ashkenaz, Shabbat, Kabbalat Shabbat"),
                    all("Siddur Ashkenaz, Shabbat, Maariv"),
                ) else listOf(
                    all("Siddur Ashkenaz, Weekday, Maariv") +
                        "<<Siddur Ashkenaz, Weekday, Maariv, Birkat HaLevana",
                )
            }
            // Shabbat Shacharit is a single whole-path spec. Weekday repeats the Ashkenaz pattern,
            // with the numbered Torah-blessing range placed before a ">>" spec. For Maariv,
            // Shabbat gives Kabbalat Shabbat then Shabbat Eve Maariv, and any other day gives
            // Weekday Maariv.
            Nusach.SEFARD -> when (button) {
                PrayerButton.SHACHARIT -> if (shabbat) listOf(
                    all("Siddur Sefard, Shabbat Morning Services"),
                ) else listOf(
                    "Siddur Sefard, Weekday Shacharit, Blessings on Torah 7-26",
                    after("Siddur Sefard, Weekday Shacharit", "Siddur Sefard, Weekday Shacharit, Blessings on Torah"),
                )
                // The inner when covers all three ServiceDay values, so a new day value will not
                // compile until it gets a section here.
                PrayerButton.MINCHA -> listOf(
                    all(
                        when (day) {
                            ServiceDay.EREV_SHABBAT -> "Siddur Sefard, Shabbat Eve Mincha"
                            ServiceDay.SHABBAT -> "Siddur Sefard, Shabbat Mincha"
                            ServiceDay.WEEKDAY -> "Siddur Sefard, Weekday Mincha"
                        },
                    ),
                )
                // everything else -> maariv.
                else -> if (shabbat) listOf(
                    all("Siddur Sefard, Kabbalat Shabbat"),
                    all("Siddur Sefard, Shabbat Eve Maariv"),
                ) else listOf(all("Siddur Sefard, Weekday Maariv"))
            }
            // Shabbat Shacharit and Shabbat Mincha reuse the Sefard strings exactly. Shabbat
            // Maariv is two headings of the Torah Or page built by torahOr.
            Nusach.CHABAD -> when (button) {
                // Shabbat borrows the Sefard book.
                PrayerButton.SHACHARIT -> if (shabbat) listOf(
                    all("Siddur Sefard, Shabbat Morning Services"),
                ) else listOf(
                    "$CHABAD, Shacharit, Morning Blessings 32",
                    after("$CHABAD, Shacharit", "$CHABAD, Shacharit, Morning Blessings"),
                )
                PrayerButton.MINCHA -> when (day) {
                    ServiceDay.SHABBAT -> listOf(all("Siddur Sefard, Shabbat Mincha"))
                    // Erev Shabbat builds up in three steps: the Torah Or heading first, then
                    // Chabad Mincha with its Tachanun section cut off by "<<", then Aleinu added
                    // back as its own plain section.
                    ServiceDay.EREV_SHABBAT -> listOf(
                        torahOr("מנחה לערב שבת"),
                        all("$CHABAD, Mincha") + "<<$CHABAD, Mincha, Tachanun",
                        "$CHABAD, Mincha, Aleinu",
                    )
                    ServiceDay.WEEKDAY -> listOf(all("$CHABAD, Mincha"))
                }
                // everything else -> maariv.
                else -> if (shabbat) listOf(
                    torahOr("סדר קבלת שבת"),
                    torahOr("מעריב לשבת ויום טוב"),
                ) else listOf(all("$CHABAD, Maariv"))
            }
            // Only SHABBAT changes the result, and Shabbat Shacharit also appends the whole Mussaf
            // path; EREV_SHABBAT gets the weekday sections.
            Nusach.EDOT_HAMIZRACH -> when (button) {
                PrayerButton.SHACHARIT -> if (shabbat) listOf(
                    all("Siddur Edot HaMizrach, Shabbat Shacharit"),
                    all("Siddur Edot HaMizrach, Shabbat Mussaf"),
                ) else listOf(all("Siddur Edot HaMizrach, Weekday Shacharit"))
                PrayerButton.MINCHA -> listOf(
                    all(
                        if (shabbat) "Siddur Edot HaMizrach, Shabbat Mincha"
                        else "Siddur Edot HaMizrach, Weekday Mincha",
                    ),
                )
                // everything else -> arvit.
                else -> if (shabbat) listOf(
                    all("Siddur Edot HaMizrach, Kabbalat Shabbat"),
                    all("Siddur Edot HaMizrach, Shabbat Arvit"),
                ) else listOf(all("Siddur Edot HaMizrach, Weekday Arvit"))
            }
        }
    }

    /**
     * Every prayer spec for [nusach] across all buttons × days × candle kinds × kiddush kinds,
     * without duplicates.
     */
    fun allPrayerSpecs(nusach: Nusach): List<String> = buildList {
        // Service buttons run once per ServiceDay, candle lighting once per CandleKind, and
        // kiddush once per entry of KIDDUSH_KINDS; the remaining buttons run once. Meal and travel
        // blessings come only from tableSpecs. distinct keeps the first occurrence, so Ashkenaz
        // Mincha for WEEKDAY and EREV_SHABBAT collapses to one "@Siddur Ashkenaz, Weekday,
        // Minchah".
        PrayerButton.entries.forEach { b ->
            when (b) {
                PrayerButton.SHACHARIT, PrayerButton.MINCHA, PrayerButton.ARVIT ->
                    ServiceDay.entries.forEach { addAll(refsFor(b, nusach, null, serviceDay = it)) }
                PrayerButton.CANDLE_LIGHTING ->
                    CandleKind.entries.forEach { addAll(refsFor(b, nusach, it)) }
                PrayerButton.KIDDUSH ->
                    KIDDUSH_KINDS.forEach { addAll(refsFor(b, nusach, null, null, it)) }
                else -> addAll(refsFor(b, nusach, null))
            }
        }
    }.distinct()

    /**
     * Arguments that do not apply to the button are ignored, and nulls fall back to WEEKDAY,
     * SHABBAT or KIDDUSH_EVENING. The when has no else branch, so every PrayerButton entry must be
     * listed here.
     */
    fun refsFor(
        button: PrayerButton,
        nusach: Nusach,
        candleKind: CandleKind?,
        serviceDay: ServiceDay? = null,
        kiddushKind: TableText? = null,
    ): List<String> = when (button) {
        PrayerButton.SHACHARIT, PrayerButton.MINCHA, PrayerButton.ARVIT ->
            serviceRefs(button, nusach, serviceDay ?: ServiceDay.WEEKDAY)
        PrayerButton.CANDLE_LIGHTING -> candleLightingRefs(nusach, candleKind ?: CandleKind.SHABBAT)
        // Kiddush reads the table text of the chosen kind.
        PrayerButton.KIDDUSH -> tableRefs(kiddushKind ?: TableText.KIDDUSH_EVENING, nusach).refs
        PrayerButton.BIRCHOT_HASHACHAR -> birchotHashacharRefs(nusach)
        PrayerButton.HAVDALAH -> havdalahRefs(nusach)
        PrayerButton.SHEMA_AL_HAMITA -> shemaAlHamitaRefs(nusach)
    }

    /**
     * The Wikisource ref(s) for a table/blessing [kind] in [nusach]. Texts borrowed
     * from the Sefard book carry [Nusach.SEFARD]; a nusach's own texts carry null.
     */
    fun tableRefs(kind: TableText, nusach: Nusach): TableRefs = when (nusach) {
        // Ashkenaz has its own text for six kinds. The two yom-tov kiddush kinds and SHEVA_BRACHOT
        // come from sefard() and keep shownFrom = SEFARD.
        Nusach.ASHKENAZ -> when (kind) {
            TableText.KIDDUSH_EVENING -> own("Siddur Ashkenaz, Shabbat, Shabbat Evening, Kiddush")
            TableText.KIDDUSH_DAY -> own("Siddur Ashkenaz, Shabbat, Daytime Meal, Kiddusha Rabba")
            TableText.BIRKAT_HAMAZON -> own("Siddur Ashkenaz, Berachot, Birkat HaMazon")
            TableText.AFTER_BLESSINGS -> own(
                all("Siddur Ashkenaz, Berachot, Birkat Hanehenin, Eating, Brachot Achronot"),
            )
            TableText.KIDDUSH_ROSH_HASHANAH_EVENING -> own(
                "Machzor Rosh Hashanah Ashkenaz, Kiddush",
            )
            TableText.TEFILAT_HADERECH -> own("Siddur Ashkenaz, Berachot, Tefillat HaDerech")
            TableText.KIDDUSH_YOM_TOV_EVENING,
            TableText.KIDDUSH_YOM_TOV_DAY,
            TableText.SHEVA_BRACHOT -> sefard(kind)
        }
        // sefard() always tags its result SEFARD; copying with null means a Sefard user's texts
        // are reported as the nusach's own, never as borrowed.
        Nusach.SEFARD -> sefard(kind).copy(shownFrom = null)
        // All five kiddush kinds return the Sefard strings tagged SEFARD; the four blessing kinds
        // use the Chabad book.
        Nusach.CHABAD -> when (kind) {
            // kiddush texts come from the Sefard book
            TableText.KIDDUSH_EVENING, TableText.KIDDUSH_DAY, TableText.KIDDUSH_ROSH_HASHANAH_EVENING,
            TableText.KIDDUSH_YOM_TOV_EVENING, TableText.KIDDUSH_YOM_TOV_DAY -> sefard(kind)
            TableText.BIRKAT_HAMAZON -> own("$CHABAD, Blessings, Birkat HaMazon")
            TableText.AFTER_BLESSINGS -> own("$CHABAD, Blessings, Berakha Acharona")
            TableText.TEFILAT_HADERECH -> own("$CHABAD, Blessings, The Travelers' Prayer")
            TableText.SHEVA_BRACHOT -> own("$CHABAD, Blessings, Sheva Berakhot")
        }
        Nusach.EDOT_HAMIZRACH -> when (kind) {
            TableText.KIDDUSH_EVENING -> own("Siddur Edot HaMizrach, Shabbat Evening, Kiddush")
            TableText.KIDDUSH_DAY -> own("Siddur Edot HaMizrach, Daytime Meal, Kiddush")
            TableText.BIRKAT_HAMAZON -> own("Siddur Edot HaMizrach, Post Meal Blessing")
            // Two plain refs, in this order; no "@" spec is used for Edot HaMizrach blessings.
            TableText.AFTER_BLESSINGS -> own(
                "Siddur Edot HaMizrach, Al Hamihya",
                "Siddur Edot HaMizrach, Blessings on Enjoyments 12-13",
            )
            TableText.TEFILAT_HADERECH ->
                own("Siddur Edot HaMizrach, Assorted Blessings and Prayers, Traveler's Prayer")
            TableText.KIDDUSH_ROSH_HASHANAH_EVENING ->
                own("Machzor Rosh Hashanah Edot HaMizrach, Nighttime Kiddush")
            // yom-tov kiddush is borrowed from the Sefard book
            TableText.KIDDUSH_YOM_TOV_EVENING,
            TableText.KIDDUSH_YOM_TOV_DAY -> sefard(kind)
            TableText.SHEVA_BRACHOT ->
                own("Siddur Edot HaMizrach, Assorted Blessings and Prayers, Sheva Berachot")
        }
    }

    /** The nusach's own text (no borrowed nusach). */
    private fun own(vararg refs: String): TableRefs = TableRefs(refs.toList(), null)

    /** Borrow the standard Sefard text for a blessing kind. */
    private fun sefard(kind: TableText): TableRefs = TableRefs(
        when (kind) {
            // This when covers every TableText because the Sefard branch of tableRefs sends all
            // kinds here. Some entries, such as BIRKAT_HAMAZON, are therefore reached only by the
            // Sefard nusach.
            TableText.KIDDUSH_EVENING -> listOf("Siddur Sefard, Shabbat Evening Meal, Shabbat Eve Kiddush")
            TableText.KIDDUSH_DAY -> listOf("Siddur Sefard, Shabbat Day Meal, Shabbat Day Kiddush")
            TableText.BIRKAT_HAMAZON -> listOf("Siddur Sefard, Birchat HaMazon, Birchat HaMazon")
            TableText.AFTER_BLESSINGS -> listOf(
                "Siddur Sefard, Blessings, Me'ein Shalosh",
                "Siddur Sefard, Blessings, Borei Nefashot",
            )
            TableText.TEFILAT_HADERECH -> listOf("Siddur Sefard, Blessings, Traveler's Prayer")
            TableText.KIDDUSH_ROSH_HASHANAH_EVENING -> listOf("Machzor Rosh Hashanah Sefard, Kiddush")
            TableText.KIDDUSH_YOM_TOV_EVENING -> listOf(
                "Siddur Sefard, Holidays, Yom Tov Eve Kiddush",
            )
            TableText.KIDDUSH_YOM_TOV_DAY -> listOf(
                "Siddur Sefard, Holidays, Yom Tov Daytime Kiddush",
            )
            TableText.SHEVA_BRACHOT -> listOf("Siddur Sefard, Various Blessings, Sheva Berachot")
        },
        Nusach.SEFARD,
    )

    /** Every table/blessing reference across all kinds for `nusach`, without duplicates. */
    fun tableSpecs(nusach: Nusach): List<String> =
        TableText.entries.flatMap { tableRefs(it, nusach).refs }.distinct()
}
