package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/**
 * The Daf Yomi reading order as a flat sequence of [Section]s, each addressable by a 1-based
 * index (1..[size]).
 *
 * [BLOCKS] is the compressed source; [sections] and the maps derive from it once, lazily.
 */
object DafSequence {
    const val BOOK = "DafYomi"

    /** One tractate of the cycle: a Bavli page range, a Mishnah tractate by chapters, or a
     *  Yerushalmi tractate given as halakha counts (halakhot[i] halakhot in chapter i+1). */
    private sealed class Block {
        data class B(val t: Bavli) : Block()
        data class M(val title: String, val he: String, val chapters: Int) : Block()
        data class Y(
            val title: String,
            val he: String,
            val halakhot: List<Int>,
        ) : Block()
    }

    private data class Bavli(val title: String, val he: String, val first: String, val last: String)

    /** A tractate's entry in [units]: its titles, ref and first/last chapter or daf. */
    data class Unit(val title: String, val he: String, val ref: String, val first: Int, val last: Int)

    private fun bavliBlock(
        t: String,
        he: String,
        last: String,
        first: String = "2a",
    ): Block.B = Block.B(Bavli(t, he, first, last))

    private val BLOCKS: List<Block> = listOf(
        bavliBlock("Berakhot", "ברכות", "64a"),
        bavliBlock("Shabbat", "שבת", "157b"),
        bavliBlock("Eruvin", "עירובין", "105a"),
        bavliBlock("Pesachim", "פסחים", "121b"),
        Block.Y("Shekalim", "שקלים", listOf(4, 5, 3, 5, 4, 4, 3, 4)),
        bavliBlock("Yoma", "יומא", "88a"),
        bavliBlock("Sukkah", "סוכה", "56b"),
        bavliBlock("Beitzah", "ביצה", "40b"),
        bavliBlock("Rosh Hashanah", "ראש השנה", "35a"),
        bavliBlock("Taanit", "תענית", "31a"),
        bavliBlock("Megillah", "מגילה", "32a"),
        bavliBlock("Moed Katan", "מועד קטן", "29a"),
        bavliBlock("Chagigah", "חגיגה", "27a"),
        bavliBlock("Yevamot", "יבמות", "122b"),
        bavliBlock("Ketubot", "כתובות", "112b"),
        bavliBlock("Nedarim", "נדרים", "91b"),
        bavliBlock("Nazir", "נזיר", "66b"),
        bavliBlock("Sotah", "סוטה", "49b"),
        bavliBlock("Gittin", "גיטין", "90b"),
        bavliBlock("Kiddushin", "קידושין", "82b"),
        bavliBlock("Bava Kamma", "בבא קמא", "119b"),
        bavliBlock("Bava Metzia", "בבא מציעא", "119a"),
        bavliBlock("Bava Batra", "בבא בתרא", "176b"),
        bavliBlock("Sanhedrin", "סנהדרין", "113b"),
        bavliBlock("Makkot", "מכות", "24b"),
        bavliBlock("Shevuot", "שבועות", "49b"),
        bavliBlock("Avodah Zarah", "עבודה זרה", "76b"),
        bavliBlock("Horayot", "הוריות", "14a"),
        bavliBlock("Zevachim", "זבחים", "120b"),
        bavliBlock("Menachot", "מנחות", "110a"),
        bavliBlock("Chullin", "חולין", "142a"),
        bavliBlock("Bekhorot", "בכורות", "61a"),
        bavliBlock("Arakhin", "ערכין", "34a"),
        bavliBlock("Temurah", "תמורה", "34a"),
        bavliBlock("Keritot", "כריתות", "28b"),
        bavliBlock("Meilah", "מעילה", "22a"),
        Block.M("Kinnim", "קינים", 3),
        bavliBlock("Tamid", "תמיד", "33b", first = "25b"),
        Block.M("Middot", "מדות", 5),
        bavliBlock("Niddah", "נדה", "73a"),
    )

    /** Each tractate by title, in [BLOCKS] order. */
    val units: Map<String, Unit> by lazy {
        // Titles must be unique, because a repeated title would overwrite the earlier entry.
        BLOCKS.associate { block ->
            when (block) {
                is Block.B -> block.t.title to Unit(block.t.title, block.t.he, block.t.title,
                    block.t.first.dropLast(1).toInt(), block.t.last.dropLast(1).toInt())
                is Block.M -> block.title to Unit(block.title, block.he, "Mishnah ${block.title}",
                    1, block.chapters)
                is Block.Y -> block.title to Unit(block.title, block.he,
                    "Jerusalem Talmud ${block.title}", 1, block.halakhot.size)
            }
        }
    }

    // Hebrew numerals written with geresh/gershayim marks.
    private val formatter = HebrewDateFormatter().apply { setUseGershGershayim(true) }

    private fun heNum(n: Int): String = formatter.formatHebrewNumber(n)

    /** All amudim from [first] to [last], inclusive, in reading order. */
    private fun amudim(first: String, last: String): List<Pair<Int, Char>> {
        val result = mutableListOf<Pair<Int, Char>>()
        // Amud strings are a daf number followed by exactly one side letter, such as "157b".
        var daf = first.dropLast(1).toInt()
        var side = first.last()
        val endDaf = last.dropLast(1).toInt()
        val endSide = last.last()
        while (true) {
            result += daf to side
            // Stops only on an exact match with last, so last must not come before first, or the
            // loop never ends.
            if (daf == endDaf && side == endSide) break
            if (side == 'a') {
                side = 'b'
            } else {
                daf++
                side = 'a'
            }
        }
        return result
    }

    private enum class Kind { BAVLI, MISHNAH, YERUSHALMI }

    /** One index's resolution payload: the day's ref, the label pair shown to the user, and the
     *  source kind. */
    private data class Section(val ref: String, val kind: Kind, val en: String, val he: String)

    /** The flat sequence, derived once from [BLOCKS]. */
    private val sections: List<Section> by lazy {
        BLOCKS.flatMap { block ->
            when (block) {
                is Block.B -> {
                    val b = block.t
                    amudim(b.first, b.last).map { (daf, side) ->
                        val en = "${b.title} $daf$side"
                        Section(en, Kind.BAVLI, en, "${b.he} ${heNum(daf)} " +
                            if (side == 'a') "ע״א" else "ע״ב")
                    }
                }
                is Block.M -> (1..block.chapters).map { perek ->
                    Section("Mishnah ${block.title} $perek", Kind.MISHNAH,
                        "Mishnah ${block.title} $perek", "משנה ${block.he} פרק ${heNum(perek)}")
                }
                is Block.Y -> block.halakhot.flatMapIndexed { i, count ->
                    val perek = i + 1
                    (1..count).map { halakha ->
                        Section("Jerusalem Talmud ${block.title} $perek:$halakha", Kind.YERUSHALMI,
                            "${block.title} $perek:$halakha",
                            "ירושלמי ${block.he} ${heNum(perek)}:${heNum(halakha)}")
                    }
                }
            }
        }
    }

    private val indexByRef: Map<String, Int> by lazy {
        // Indices are 1-based, and refs must be unique, because toMap keeps the last index for a
        // repeated ref.
        sections.mapIndexed { i, s -> s.ref to i + 1 }.toMap()
    }

    /** The Bavli tractate titles ([indicesFor]'s gate for accepting a bavli ref). */
    val bavliTitles: Set<String> by lazy { BLOCKS.filterIsInstance<Block.B>()
        .map { it.t.title }.toSet() }

    private val BAVLI_REF = Regex("""^(.+?) (\d+)([ab])?$""")

    private val RANGE_REF = Regex("""^(.+?) (\d+)(?::(\d+))?(?::(\d+))?(?:-(\d+)(?::(\d+))?)?$""")

    val size: Int get() = sections.size

    /**
     * Valid indices are 1..size. Anything outside throws IndexOutOfBoundsException.
     */
    fun ref(index: Int) = sections[index - 1].ref

    /** The section's label in the UI's language. */
    fun header(index: Int, hebrew: Boolean): String = sections[index - 1]
        .let { if (hebrew) it.he else it.en }

    /** Whether the section at [index] is a Bavli amud. */
    fun isBavli(index: Int): Boolean = sections[index - 1].kind == Kind.BAVLI

    /**
     * Counts up from halakha 1 until the first ref missing from the index, so it returns null when
     * the chapter has no halakha 1. Example: Shekalim chapter 2 gives the index of 2:5.
     */
    private fun lastHalakha(title: String, chapter: Int): Int? =
        generateSequence(1) { it + 1 }
            .map { h -> indexByRef["$title $chapter:$h"] }
            .takeWhile { it != null }
            .lastOrNull()

    /**
     * Resolve a calendar ref to a closed ordinal range. Accepted shapes: a bavli daf or amud
     * ("Berakhot 64" or "Berakhot 64a"), a single halakha or a halakha range
     * ("Jerusalem Talmud Rosh Hashanah 2:1"), and a mishna perakim range ("Mishnah Kinnim 1-3").
     * Unknown shapes and unmatched names return null.
     */
    fun indicesFor(calendarRef: String): IntRange? {
        val s = calendarRef.trim()
        // The prefix alone decides between the Bavli pattern and the range pattern.
        if (!s.startsWith("Mishnah ") && !s.startsWith("Jerusalem Talmud ")) {
            val m = BAVLI_REF.matchEntire(s) ?: return null
            val (title, numStr, side) = m.destructured
            // Rejects Mishnah and Yerushalmi titles written without their prefix, such as "Kinnim
            // 1".
            if (title !in bavliTitles) return null
            // A bare daf covers both amudim, but only existing ones are kept. "Berakhot 64"
            // resolves to 64a alone, and "Tamid 25" to 25b alone.
            val sides = if (side.isEmpty()) listOf("a", "b") else listOf(side)
            val found = sides.mapNotNull { indexByRef["$title $numStr$it"] }
            if (found.isEmpty()) return null
            // Both amudim of a daf are adjacent in the sequence, so min..max spans exactly the
            // amudim found.
            return found.min()..found.max()
        }
        val m = RANGE_REF.matchEntire(s) ?: return null
        val title = m.groupValues[1]
        val startChapter = m.groupValues[2].toInt()
        val startHalakha = m.groupValues[3].toIntOrNull()
        val subPart = m.groupValues[4].toIntOrNull()
        val to = m.groupValues[5].toIntOrNull()
        val toHalakha = m.groupValues[6].toIntOrNull()
        // The number after "-" is a chapter only when it is followed by ":halakha" or when the
        // start names no halakha; otherwise it ends a range within the start chapter.
        val endChapter: Int
        val endHalakha: Int?
        if (subPart != null) {
            endChapter = startChapter
            // With a third number present, the end halakha is the number after "-" only when that
            // number is followed by ":halakha". Otherwise the end halakha repeats the start
            // halakha.
            endHalakha = if (toHalakha == null) startHalakha else to
        } else {
            // Example: "2:1-3" ends at 2:3, "2:1-3:4" ends at 3:4, and "2-3" ends at chapter 3
            // with no end halakha. A third number (subPart) pins the end to the start chapter.
            endChapter = if (to == null || toHalakha == null && startHalakha != null) startChapter else to
            endHalakha = toHalakha ?: if (startHalakha != null) to ?: startHalakha else null
        }
        if (title.startsWith("Mishnah ")) {
            // Chapters missing from the index are skipped. The range runs from the first found
            // chapter to the last, and is null if none are found.
            return (startChapter..endChapter)
                .mapNotNull { indexByRef["$title $it"] }
                .let { if (it.isEmpty()) null else it.first()..it.last() }
        }
        // The title group keeps its "Mishnah " or "Jerusalem Talmud " prefix, so it matches the
        // stored refs directly. A start without a halakha begins at halakha 1.
        val first = indexByRef["$title $startChapter:${startHalakha ?: 1}"] ?: return null
        // Without an end halakha the range runs to the end chapter's last halakha.
        val last = if (endHalakha == null) lastHalakha(title, endChapter)
            else indexByRef["$title $endChapter:$endHalakha"]
        // Null when the end halakha or end chapter is not in the index.
        return last?.let { first..it }
    }
}
