package com.cyvilin.data

import java.util.Date

object TableTexts {

    /**
     * What goes on the table, in display order, right now:
     *   - yom kippur or no times: no kiddush;
     *   - erev shabbat / erev yom tov after candle lighting: that evening's kiddush;
     *   - shabbat/yom tov from sunrise up to havdalah: the day's kiddush;
     *   - otherwise: no kiddush.
     * The fixed texts always follow; every row is kept only if its section is in [enabled].
     */
    fun rowsFor(
        times: ShabbatTimesResult?,
        now: Date,
        sunrise: Date?,
        yomKippur: Boolean = false,
        tonightYomTov: Boolean = false,
        todayYomTov: Boolean = false,
        tonightRoshHashanah: Boolean = false,
        enabled: Set<SiddurSection> = SiddurSection.values().toSet(),
    ): List<TableText> {
        // Yom Kippur never gets a Kiddush, even when the times mark it as Yom Tov. A null kiddush
        // leaves only the fixed texts.
        val kiddush = if (times == null || yomKippur) null
        else {
            val lighting = times.candleLighting
            // The evening branch is tested first. On a Shabbat or Yom Tov that is also an erev,
            // the coming evening's Kiddush replaces the day's Kiddush once lighting time is
            // reached. Rosh Hashanah overrides both. When the evening is erev Shabbat,
            // tonightYomTov chooses between the Yom Tov and Shabbat texts.
            when {
                (times.isErevShabbat || times.isErevYomTov) && lighting != null && !now.before(lighting) ->
                    if (tonightRoshHashanah) TableText.KIDDUSH_ROSH_HASHANAH_EVENING
                    else if (tonightYomTov || !times.isErevShabbat) TableText.KIDDUSH_YOM_TOV_EVENING
                    else TableText.KIDDUSH_EVENING
                (times.isShabbat || times.isYomTov) && sunrise != null && !now.before(sunrise) -> {
                    val havdalah = times.havdalah
                    // With no havdalah time, the day Kiddush stays for the rest of the day. At or
                    // after havdalah there is none.
                    if (havdalah == null || now.before(havdalah)) {
                        if (todayYomTov || times.isYomTov) TableText.KIDDUSH_YOM_TOV_DAY
                        else TableText.KIDDUSH_DAY
                    } else null
                }
                else -> null
            }
        }
        // When present, Kiddush always comes before the fixed texts.
        val candidates = listOfNotNull(kiddush) + listOf(
            TableText.BIRKAT_HAMAZON,
            TableText.AFTER_BLESSINGS,
            TableText.TEFILAT_HADERECH,
            TableText.SHEVA_BRACHOT,
        )
        // Filtering keeps the candidate order. An empty enabled set gives an empty list.
        return candidates.filter { it.section() in enabled }
    }

    /** Nusach note for a prayer's button; only Kiddush has one. */
    fun noteForPrayer(button: PrayerButton, kiddushKind: TableText?, nusach: Nusach, hebrew: Boolean): String? =
        if (button != PrayerButton.KIDDUSH) null
        else noteFor(Tefillot.tableRefs(kiddushKind ?: TableText.KIDDUSH_EVENING, nusach).shownFrom, hebrew)

    /** Note naming the nusach a text was shown from, or null when there is none. */
    fun noteFor(shownFrom: Nusach?, hebrew: Boolean): String? = when (shownFrom) {
        null -> null
        Nusach.ASHKENAZ -> if (hebrew) "מוצג מנוסח אשכנז" else "Shown from Nusach Ashkenaz"
        Nusach.SEFARD -> if (hebrew) "מוצג מנוסח ספרד" else "Shown from Nusach Sefard"
        Nusach.EDOT_HAMIZRACH -> if (hebrew) "מוצג מנוסח עדות המזרח" else "Shown from Edot HaMizrach"
        Nusach.CHABAD -> if (hebrew) "מוצג מנוסח חב\u05f4ד" else "Shown from Nusach Chabad"
    }
}

/** The Siddur section a table text stands in. Every Kiddush variant opens the Kiddush section. */
fun TableText.section(): SiddurSection = when (this) {
    // No else branch, so any new TableText value fails to compile until it is mapped to a section
    // here.
    TableText.BIRKAT_HAMAZON -> SiddurSection.BIRKAT_HAMAZON
    TableText.AFTER_BLESSINGS -> SiddurSection.AFTER_BLESSINGS
    TableText.TEFILAT_HADERECH -> SiddurSection.TEFILAT_HADERECH
    TableText.SHEVA_BRACHOT -> SiddurSection.SHEVA_BRACHOT
    TableText.KIDDUSH_EVENING, TableText.KIDDUSH_DAY, TableText.KIDDUSH_YOM_TOV_EVENING, TableText.KIDDUSH_YOM_TOV_DAY, TableText.KIDDUSH_ROSH_HASHANAH_EVENING -> SiddurSection.KIDDUSH
}
