/*
 * Turns an ordered list of siddur refs and their verses into titled units. group walks the refs
 * once and opens a new span at every ref found in the starts table, so one title covers that ref
 * and all following refs up to the next listed one. units calls group, then walks each span's
 * verses and cuts the span again wherever the splits table names a marker for that ref and a
 * verse's normalize output begins with it. Both tables are fixed maps built once with the object,
 * and the functions keep only local state, so repeated calls on the same input give the same
 * units.
 */
package com.cyvilin.data

/**
 * Divides a siddur's refs into titled sections: some refs open a section of
 * their own, and some refs are split inside by markers matched against the
 * normalized Hebrew text of their verses.
 */
object PrayerSections {

    /** Cantillation marks, vowel points and Hebrew punctuation, maqaf excepted. */
    private val MARKS = Regex("[\\u0591-\\u05BD\\u05BF-\\u05C7]")
    /**
     * Drops any run from < to the next >, so markup tags vanish while the text between them stays;
     * a lone < with no closing > is left in place.
     */
    private val TAGS = Regex("<[^>]*>")
    /**
     * Any run of whitespace, including spaces left where tags were removed or maqafs replaced,
     * collapses to one space in normalize.
     */
    private val SPACES = Regex("\\s+")

    /**
     * Builds the text that split markers are compared against. Tags go first, each maqaf becomes a
     * space so joined words stay separate, marks are deleted, and then whitespace is collapsed and
     * trimmed. ASCII commas are not removed, so some markers contain a comma. For example,
     * "<i>ab</i>" followed by a maqaf, "cd" and two spaces becomes "ab cd".
     */
    fun normalize(he: String): String =
        he.replace(TAGS, "")
            .replace('\u05BE', ' ')
            .replace(MARKS, "")
            .replace(SPACES, " ")
            .trim()

    // ── Section starts: a ref listed here opens a section that runs up to the
    //    next listed ref. ───────────────────────────────────────────────────
    private val starts: Map<String, SectionTitle> = mapOf(
        "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Modeh Ani" to
            SectionTitle("Upon Arising", "השכמת הבוקר"),
        "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Torah Blessings" to
            SectionTitle("Torah Blessings", "ברכות התורה"),
        "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Torah Study 2-3" to
            SectionTitle("Preparation for Prayer", "הכנה לתפילה"),
        "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Morning Blessings" to
            SectionTitle("Morning Blessings", "ברכות השחר"),
        "Siddur Ashkenaz, Weekday, Shacharit, Preparatory Prayers, Korbanot, Kiyor" to
            SectionTitle("Korbanot", "קרבנות"),
        "Siddur Ashkenaz, Weekday, Shacharit, Pesukei Dezimra, Introductory Psalm" to
            SectionTitle("Pesukei Dezimra", "פסוקי דזמרה"),
        "Siddur Ashkenaz, Weekday, Shacharit, Blessings of the Shema, Barchu" to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
        "Siddur Ashkenaz, Weekday, Shacharit, Amidah, Patriarchs" to
            SectionTitle("Amidah", "עמידה"),
        "Siddur Ashkenaz, Weekday, Shacharit, Post Amidah, Vidui and 13 Middot" to
            SectionTitle("Tachanun", "תחנון"),
        "Siddur Ashkenaz, Weekday, Shacharit, Torah Reading, Removing the Torah from Ark, El Erech Appayim" to
            SectionTitle("Torah Reading", "קריאת התורה"),
        "Siddur Ashkenaz, Weekday, Shacharit, Concluding Prayers, Ashrei" to
            SectionTitle("Ashrei, Uva Letzion, Aleinu", "אשרי · ובא לציון · עלינו"),
        "Siddur Ashkenaz, Weekday, Shacharit, Concluding Prayers, Song of the Day" to
            SectionTitle("Song of the Day", "שיר של יום"),
        "Siddur Ashkenaz, Weekday, Shacharit, Post Service, Six Remembrances" to
            SectionTitle("Six Remembrances", "שש זכירות"),
        "Siddur Ashkenaz, Weekday, Minchah, Ashrei" to
            SectionTitle("Ashrei", "אשרי"),
        "Siddur Ashkenaz, Weekday, Minchah, Amida, Patriarchs" to
            SectionTitle("Amidah", "עמידה"),
        "Siddur Ashkenaz, Weekday, Minchah, Post Amidah, Vidui and 13 Middot" to
            SectionTitle("Tachanun", "תחנון"),
        "Siddur Ashkenaz, Weekday, Minchah, Concluding Prayers, Alenu" to
            SectionTitle("Aleinu", "עלינו"),
        "Siddur Ashkenaz, Weekday, Maariv, Vehu Rachum" to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
        "Siddur Ashkenaz, Weekday, Maariv, Amidah, Patriarchs" to
            SectionTitle("Amidah", "עמידה"),
        "Siddur Ashkenaz, Weekday, Maariv, Additions for Motza'ei Shabbat, Viyehi Noam" to
            SectionTitle("Motzaei Shabbat", "מוצאי שבת"),
        "Siddur Ashkenaz, Weekday, Maariv, Sefirat HaOmer" to
            SectionTitle("Counting the Omer", "ספירת העומר"),
        "Siddur Ashkenaz, Weekday, Maariv, Alenu" to
            SectionTitle("Aleinu", "עלינו"),
        // Shabbat
        "Siddur Ashkenaz, Shabbat, Kabbalat Shabbat, Yedid Nefesh" to
            SectionTitle("Lechu Neranenah", "לכו נרננה"),
        "Siddur Ashkenaz, Shabbat, Kabbalat Shabbat, Lekha Dodi" to
            SectionTitle("Lecha Dodi", "לכה דודי"),
        "Siddur Ashkenaz, Shabbat, Kabbalat Shabbat, Psalm 92" to
            SectionTitle("A Psalm for the Sabbath Day", "מזמור שיר ליום השבת"),
        "Siddur Ashkenaz, Shabbat, Kabbalat Shabbat, Bameh Madlikin" to
            SectionTitle("Bameh Madlikin", "במה מדליקין"),
        "Siddur Ashkenaz, Shabbat, Maariv, Barchu" to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
        "Siddur Ashkenaz, Shabbat, Maariv, Amidah, Patriarchs" to
            SectionTitle("Amidah", "עמידה"),
        "Siddur Ashkenaz, Shabbat, Maariv, Vay'chulu" to
            SectionTitle("Vayechulu, Magen Avot, Aleinu", "ויכולו · מגן אבות · עלינו"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Preparatory Prayers, Tallit" to
            SectionTitle("Preparation for Prayer", "הכנה לתפילה"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Preparatory Prayers, Morning Blessings" to
            SectionTitle("Morning Blessings", "ברכות השחר"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Preparatory Prayers, Korbanot, Kiyor" to
            SectionTitle("Korbanot", "קרבנות"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Pesukei Dezimra, Mizmor Shir" to
            SectionTitle("Pesukei Dezimra", "פסוקי דזמרה"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Pesukei Dezimra, Nishmat Kol Chai" to
            SectionTitle("Nishmat, Yishtabach", "נשמת · ישתבח"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Blessings of the Shema, Barchu" to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Amidah, Patriarchs" to
            SectionTitle("Amidah", "עמידה"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Torah Reading, Removing the Torah from the Ark, Ein Kamocha" to
            SectionTitle("Torah Reading", "קריאת התורה"),
        "Siddur Ashkenaz, Shabbat, Shacharit, Communal Prayers, Yekum Purkan" to
            SectionTitle("Communal Prayers, Returning the Torah", "תפילות לציבור והכנסת התורה"),
        "Siddur Ashkenaz, Shabbat, Musaf LeShabbat, Amidah, Patriarchs" to
            SectionTitle("Musaf", "מוסף"),
        "Siddur Ashkenaz, Shabbat, Musaf LeShabbat, Ein Keloheinu" to
            SectionTitle("Ein Keloheinu, Aleinu, Song of the Day", "אין כאלהינו · עלינו · שיר של יום"),
        "Siddur Ashkenaz, Shabbat, Minchah, Ashrei" to
            SectionTitle("Ashrei, Uva Letzion", "אשרי · ובא לציון"),
        "Siddur Ashkenaz, Shabbat, Minchah, Torah Reading, Removing the Torah from Ark, Va'ani Tefillati" to
            SectionTitle("Torah Reading", "קריאת התורה"),
        "Siddur Ashkenaz, Shabbat, Minchah, Amidah, Patriarchs" to
            SectionTitle("Amidah", "עמידה"),
        "Siddur Ashkenaz, Shabbat, Minchah, Tzidkatkhah Tzedek" to
            SectionTitle("Tzidkatcha, Aleinu", "צדקתך · עלינו"),
        // Weekday Siddur Chabad
        "Weekday Siddur Chabad, Shacharit, Upon Arising" to
            SectionTitle("Upon Arising", "השכמת הבוקר"),
        "Weekday Siddur Chabad, Shacharit, Morning Blessings 32" to
            SectionTitle("Preparation for Prayer", "הכנה לתפילה"),
        "Weekday Siddur Chabad, Shacharit, Hodu" to
            SectionTitle("Pesukei Dezimra", "פסוקי דזמרה"),
        "Weekday Siddur Chabad, Shacharit, Blessings of the Shema" to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
        "Weekday Siddur Chabad, Shacharit, The Amidah" to
            SectionTitle("Amidah", "עמידה"),
        "Weekday Siddur Chabad, Shacharit, Tachnun" to
            SectionTitle("Tachanun", "תחנון"),
        "Weekday Siddur Chabad, Shacharit, Torah Reading" to
            SectionTitle("Torah Reading", "קריאת התורה"),
        "Weekday Siddur Chabad, Shacharit, Ashrei Uva LeZion" to
            SectionTitle("Ashrei, Uva Letzion", "אשרי · ובא לציון"),
        "Weekday Siddur Chabad, Shacharit, Song of the Day" to
            SectionTitle("Song of the Day", "שיר של יום"),
        "Weekday Siddur Chabad, Shacharit, Kaveh" to
            SectionTitle("Kaveh, Aleinu", "קוה · עלינו"),
        "Weekday Siddur Chabad, Shacharit, Rabbenu Tam" to
            SectionTitle("Rabbeinu Tam Tefillin, Six Remembrances", "תפילין דרבינו תם · שש זכירות"),
        "Weekday Siddur Chabad, Mincha, Korbanot" to
            SectionTitle("Korbanot", "קרבנות"),
        "Weekday Siddur Chabad, Mincha, Ashrei" to
            SectionTitle("Ashrei", "אשרי"),
        "Weekday Siddur Chabad, Mincha, Amidah" to
            SectionTitle("Amidah", "עמידה"),
        "Weekday Siddur Chabad, Mincha, Tachanun" to
            SectionTitle("Tachanun", "תחנון"),
        "Weekday Siddur Chabad, Mincha, Aleinu" to
            SectionTitle("Aleinu", "עלינו"),
        "Weekday Siddur Chabad, Maariv" to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
        "Weekday Siddur Chabad, Bedtime Shema" to
            SectionTitle("Shema", "קריאת שמע"),
        "Weekday Siddur Chabad, Kiddush Levanah" to
            SectionTitle("Halleluyah", "הללויה"),
        // Torah Or, Kabbalat Shabbat book
        torahOr("מנחה לערב שבת") to SectionTitle("Hodu, Patach Eliyahu", "הודו · פתח אליהו"),
        torahOr("סדר קבלת שבת") to SectionTitle("Lechu Neranenah", "לכו נרננה"),
        torahOr("מעריב לשבת ויום טוב") to
            SectionTitle("Shema and Its Blessings", "קריאת שמע וברכותיה"),
    )

    // ── In-ref splits, taken in order: a verse whose normalized text starts
    //    with the marker opens a new section. ─────────────────────────────
    data class Split(val marker: String, val title: SectionTitle, val occurrence: Int = 1)

    /**
     * Keyed by ref, like starts. A ref may appear in both tables: starts then titles its verses
     * before the first marker is met, and each Split retitles the rest. List order matters because
     * units tests only the next pending Split. A later marker never fires before an earlier one
     * has, and if an earlier marker is never found, none after it fire.
     */
    private val splits: Map<String, List<Split>> = mapOf(
        "Weekday Siddur Chabad, Shacharit, Morning Blessings 1-31" to listOf(
            Split("כל הברכות הללו", SectionTitle("Morning Blessings", "ברכות השחר")),
            Split("ברכת התורה צריך", SectionTitle("Torah Blessings", "ברכות התורה")),
        ),
        "Weekday Siddur Chabad, Shacharit, Morning Prayer" to listOf(
            Split("ביום שאין אומרים תחנון", SectionTitle("Akedah", "עקדה")),
            Split("נכון מאוד לומר בכל יום", SectionTitle("Korbanot", "קרבנות")),
        ),
        "Weekday Siddur Chabad, Maariv" to listOf(
            Split("אדני, שפתי תפתח", SectionTitle("Amidah", "עמידה")),
            Split("למוצאי שבת", SectionTitle("Motzaei Shabbat", "מוצאי שבת")),
            Split("עלינו לשבח", SectionTitle("Aleinu", "עלינו")),
        ),
        "Weekday Siddur Chabad, Bedtime Shema" to listOf(
            Split("יעלזו חסידים", SectionTitle("Yaalzu, Yoshev BeSeter", "יעלזו · יושב בסתר")),
            Split("אלהינו ואלהי אבותינו, תבוא", SectionTitle("Confession", "וידוי")),
            Split("אנא, בכח", SectionTitle("Ana Bekoach, HaMapil", "אנא בכח · המפיל")),
        ),
        "Weekday Siddur Chabad, Kiddush Levanah" to listOf(
            Split("יאשר רגליו", SectionTitle("Blessing of the Moon", "ברכת הלבנה")),
            Split("קול דודי", SectionTitle("Kol Dodi, Psalms", "קול דודי · מזמורים")),
            Split("עלינו לשבח", SectionTitle("Aleinu", "עלינו")),
        ),
        torahOr("סדר קבלת שבת") to listOf(
            Split("שמור וזכור", SectionTitle("Lecha Dodi", "לכה דודי")),
            Split("מזמור צ\"ב", SectionTitle("A Psalm for the Sabbath Day", "מזמור שיר ליום השבת")),
            Split("זהר תרומה", SectionTitle("Kegavna", "כגונא")),
        ),
        // The second matching verse opens Vayechulu.
        torahOr("מעריב לשבת ויום טוב") to listOf(
            Split("תפילת העמידה", SectionTitle("Amidah", "עמידה")),
            Split("ויכלו השמים", SectionTitle("Vayechulu, Magen Avot", "ויכולו · מגן אבות"), 2),
            Split("מזמור כ\"ג", SectionTitle("Mizmor LeDavid, Aleinu", "מזמור לדוד · עלינו")),
        ),
    )

    /** Ref of a heading in the Torah Or Kabbalat Shabbat book. */
    private fun torahOr(heading: String) = WikisourceText.ref("סידור תורה אור/קבלת שבת", heading)

    /** A span of refs sharing one title. */
    data class Part(val indices: IntRange, val title: SectionTitle?)

    /**
     * Groups [refs] (in order) into spans opened by [starts]. Refs before the
     * first start each form a span of their own with no title.
     */
    fun group(refs: List<String>): List<Part> {
        val out = mutableListOf<Part>()
        // Index where the open span began, or -1 when no span is open.
        var spanStart = -1
        // Title of the open span. It stays null until the first ref from starts is seen and is
        // never null afterwards, because starts holds no null values.
        var spanHeading: SectionTitle? = null

        // Emits the open span from spanStart to end inclusive and does nothing while no span is
        // open. At index 0 this is called with end -1, and because no span is open yet, no empty
        // range is produced.
        fun close(end: Int) {
            if (spanStart >= 0) out += Part(spanStart..end, spanHeading)
        }
        refs.forEachIndexed { i, ref ->
            val head = starts[ref]
            when {
                // A listed ref ends the current span just before it and starts a new one, even
                // when the previous span has the same title or the same ref repeats.
                head != null -> {
                    close(i - 1)
                    spanStart = i
                    spanHeading = head
                }

                // Reached only before any start has been seen, because once spanHeading is set it
                // stays non-null.
                spanHeading == null -> {
                    // No start seen yet: this ref is a span of its own.
                    close(i - 1)
                    spanStart = i
                    spanHeading = null
                    // Emits the one-index span i..i at once and resets spanStart, so no open span
                    // carries over to the next ref.
                    close(i)
                    spanStart = -1
                }
                // else: section continues
            }
        }
        // Closes the last open span at the final index. For an empty list lastIndex is -1 and
        // spanStart is still -1, so the result is empty. For example, refs [X, S1, Y, S2] with S1
        // and S2 in starts give 0..0 untitled, 1..2 titled by S1 and 3..3 titled by S2.
        close(refs.lastIndex)
        return out
    }

    /** A section's title, the index of its first ref and the verses it covers. */
    data class Unit(val title: SectionTitle?, val firstRef: Int, val verses: List<Verse>)

    /**
     * Flattens the grouped refs into titled units, applying the in-ref
     * [splits] in order: a split takes effect on the [Split.occurrence]-th
     * verse whose normalized text starts with its marker. Units without
     * verses are dropped.
     */
    fun units(refs: List<String>, paragraphs: List<List<Verse>>): List<Unit> {
        val out = mutableListOf<Unit>()
        /**
         * paragraphs is indexed by the same positions as refs, so it must have at least refs.size
         * entries or the lookup below throws.
         */
        for (part in group(refs)) {
            // heading and firstRef describe the unit being filled in buf. A split replaces both
            // partway through a span, and they carry across ref boundaries within the part.
            var heading = part.title
            var firstRef = part.indices.first
            // buf collects verses across every ref of the part, so one unit can span several refs
            // until a split or the end of the part closes it.
            var buf = mutableListOf<Verse>()
            for (ri in part.indices) {
                // Refs with no entry get an empty list, so getOrNull below returns null and
                // normalize is never called for their verses.
                val q = splits[refs[ri]].orEmpty()
                // i is the next pending Split in this ref's list and n counts verses that matched
                // its marker so far; both restart at zero for each ref, so splits never carry over
                // to another ref.
                var i = 0
                var n = 0
                for (v in paragraphs[ri]) {
                    val s = q.getOrNull(i)
                    // Only the pending Split is tested, and normalize runs on each verse only
                    // while one is pending.
                    if (s != null && normalize(v.he).startsWith(s.marker)) {
                        n++
                        if (n == s.occurrence) {
                            // An empty buf is not emitted, so a marker on the first verse of a
                            // part replaces the part's title instead of leaving an empty unit.
                            if (buf.isNotEmpty()) out += Unit(heading, firstRef, buf)
                            // A new list is made instead of clearing the old one, because the
                            // emitted Unit keeps a reference to the old list.
                            buf = mutableListOf()
                            heading = s.title
                            // The new unit's firstRef is the ref holding the matching verse, not
                            // the part's first index.
                            firstRef = ri
                            // Counting restarts for the next Split's marker.
                            n = 0
                            i++
                        }
                    }
                    // Every verse is kept, and a matching verse becomes the first verse of the new
                    // unit.
                    buf += v
                }
            }
            // Flushes the part's remaining verses. A part whose refs have no verses at all
            // produces no unit.
            if (buf.isNotEmpty()) out += Unit(heading, firstRef, buf)
        }
        return out
    }
}
