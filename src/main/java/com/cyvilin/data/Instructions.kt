package com.cyvilin.data

/**
 * Instruction markup: private-use characters bracket instruction text inside
 * prayer text, and vocalisation is used to tell unmarked instructions apart
 * from prayer.
 */
object Instructions {

    private const val H = ""

    const val OPEN = '\uE000'
    const val CLOSE = '\uE001'
    const val SMALL_OPEN = '\uE002'
    const val SMALL_CLOSE = '\uE003'
    const val BIG_OPEN = '\uE004'
    const val BIG_CLOSE = '\uE005'

    private val MARKERS = Regex("[\uE000-\uE005]")

    /** Removes every marker character from [text]. */
    fun strip(text: String): String = MARKERS.replace(text, "")

    data class Segment(val text: String, val instruction: Boolean)

    /**
     * Splits [text] into runs outside and inside [OPEN]/[CLOSE] brackets; any
     * nesting depth above zero counts as instruction.
     */
    fun explicit(text: String): List<Segment> {
        val out = mutableListOf<Segment>()
        var depth = 0
        val buf = StringBuilder()
        for (ch in text) {
            when (ch) {
                OPEN -> { flush(buf, out, depth); depth++ }
                CLOSE -> { flush(buf, out, depth); if (depth > 0) depth-- }
                else -> buf.append(ch)
            }
        }
        flush(buf, out, depth)
        return out
    }

    private fun flush(buf: StringBuilder, out: MutableList<Segment>, depth: Int) {
        if (buf.isNotEmpty()) {
            out += Segment(buf.toString(), instruction = depth > 0)
            buf.clear()
        }
    }

    /**
     * The share of Hebrew words that carry vowels across [texts], ignoring
     * bracketed instructions; zero when there are no Hebrew words at all.
     */
    fun vocalizedShare(texts: List<String>): Float {
        var words = 0
        var vocalized = 0
        for (text in texts) {
            for (seg in explicit(text)) {
                if (seg.instruction) continue
                for (w in seg.text.split(*charArrayOf())) {
                    if (LETTER.containsMatchIn(w)) {
                        words++
                        if (VOWEL.containsMatchIn(w)) vocalized++
                    }
                }
            }
        }
        return if (words == 0) 0f else vocalized.toFloat() / words
    }

    /**
     * [explicit], and for vocalised text every segment is judged again by its
     * words: unvocalised Hebrew is treated as instruction, vocalised Hebrew as
     * prayer. Neighbouring segments of the same kind are merged.
     */
    fun segments(text: String, hebrewVocalized: Boolean): List<Segment> {
        val explicit = explicit(text)
        if (!hebrewVocalized) return merge(explicit)
        val out = mutableListOf<Segment>()
        for (seg in explicit) {
            val words = seg.text.split(' ')
            if (words.any { VOWEL.containsMatchIn(it) }) {
                // Mixed text: vocalised stretches stay prayer, unvocalised
                // stretches are judged on their own.
                var i = 0
                while (i < words.size) {
                    if (!isUnvocalized(words[i])) {
                        val a = i
                        while (i < words.size && !isUnvocalized(words[i])) i++
                        out += Segment(words.subList(a, i).joinToString(" "), false)
                        continue
                    }
                    val a = i
                    while (i < words.size && (isUnvocalized(words[i]) || !LETTER.containsMatchIn(words[i]))) i++
                    val span = words.subList(a, i)
                    val unvocalizedWords = span.filter(::isUnvocalized)
                    val edge = a == 0 || i == words.size
                    // A single unvocalised word stays prayer inside the text,
                    // and at either end only when it is a known prayer word.
                    val instruction = unvocalizedWords.size >= 2 ||
                        unvocalizedWords.any { w -> w.any { it in "" } } ||
                        (
                            edge && unvocalizedWords.none {
                                strip(it).trim(*charArrayOf()) in PRAYER_WORDS
                            }
                            )
                    out += Segment(span.joinToString(" "), instruction)
                }
                continue
            }
            val unvocalized = words.count(::isUnvocalized)
            // A long unvocalised passage that addresses God and has no rubric
            // words is prayer, not instruction.
            val noteContext = unvocalized >= UNVOWELLED_PRAYER_MIN_WORDS &&
                ADDRESS.containsMatchIn(strip(seg.text)) &&
                !NOTE_WORDS.containsMatchIn(strip(seg.text))
            out += Segment(
                seg.text,
                instruction = !noteContext && words.any {
                    isUnvocalized(it) && strip(it).trim(*charArrayOf()) !in PRAYER_WORDS
                },
            )
        }
        return merge(out)
    }

    // Words that stay prayer even when unvocalised, compared after stripping
    // markers.
    private val PRAYER_WORDS = setOf(
        "", "יי", "ייי", "", "", "|",
    )

    // Second-person forms addressing God, as whole words.
    private val ADDRESS =
        Regex("""(?<![\u05D0-\u05EA])(מ?לפניך|שמך|רצונך|ב?ידך|אתה)(?![\u05D0-\u05EA])""")

    // Rubric vocabulary (says, blesses, custom, times, cantor, congregation)
    // that marks a passage as a note about the prayer.
    private val NOTE_WORDS = Regex(
        """(?<![\u05D0-\u05EA])[וה]{0,2}((אומר|יאמר|מברכ|מברך|נוהג|צריכ|צריך)(ים|ין|ו|ה)?|מנהג|פעמים|ש["״]ץ|חזן|קהל)(?![\u05D0-\u05EA])""",
    )

    // Hebrew letters without vowel points.
    private fun isUnvocalized(w: String) = LETTER.containsMatchIn(w) && !VOWEL.containsMatchIn(w)

    // Joins neighbouring segments of the same kind; blank segments are appended
    // to the previous one. Results are trimmed and empty ones dropped.
    private fun merge(segs: List<Segment>): List<Segment> {
        val out = mutableListOf<Segment>()
        for (seg in segs) {
            if (seg.text.isBlank()) {
                if (out.isNotEmpty()) out[out.lastIndex] = out.last().copy(text = out.last().text + seg.text)
                continue
            }
            if (out.isNotEmpty() && out.last().instruction == seg.instruction) {
                val sep = if (out.last().text.endsWith(" ") || seg.text.startsWith(" ")) "" else " "
                out[out.lastIndex] = out.last().copy(text = out.last().text + sep + seg.text)
            } else {
                out += seg
            }
        }
        return out.map { it.copy(text = it.text.trim()) }.filter { it.text.isNotEmpty() }
    }

    private val UNVOWELLED_PRAYER_MIN_WORDS = 10
    private val VOWEL = Regex("[\u05B0-\u05BC\u05C1\u05C2\u05C7]")
    private val LETTER = Regex("[\u05D0-\u05EA]")
}
