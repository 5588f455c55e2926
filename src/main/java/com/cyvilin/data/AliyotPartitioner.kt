package com.cyvilin.data

/**
 * Splits a reading's verses into its aliyot, given as refs ("Genesis 1:1-2:3", "Numbers 7:1-7:11",
 * dotted forms too), and names the aliyot.
 */
object AliyotPartitioner {

    /** A verse with the chapter it stands in. */
    data class TaggedVerse(val chapter: Int, val verse: Verse)

    /** The verses of the aliyah at [index] (0-based) of the list it was given. */
    data class Part(val index: Int, val verses: List<TaggedVerse>)

    private val SPAN = Regex("""(\d+)[:.](\d+)(?:-(?:(\d+)[:.])?(\d+))?$""")

    /**
     * One part per aliyah that holds any of the verses, in the aliyot's order. Empty when an
     * aliyah's ref can't be read, so that the caller keeps the reading whole.
     */
    fun partition(chapters: List<Chapter>, aliyot: List<String>): List<Part> {
        val ranges = aliyot.map { ref ->
            val m = SPAN.find(ref.trim()) ?: return emptyList()
            val (c1, v1, c2, v2) = m.destructured
            val endChapter = c2.ifEmpty { c1 }.toInt()
            val endVerse = v2.ifEmpty { v1 }.toInt()
            (c1.toInt() to v1.toInt()) to (endChapter to endVerse)
        }
        val all = chapters.flatMap { ch -> ch.verses.map { TaggedVerse(ch.number, it) } }
        return ranges.mapIndexedNotNull { i, (from, to) ->
            val verses = all.filter { tv ->
                val at = tv.chapter to tv.verse.num
                compare(at, from) >= 0 && compare(at, to) <= 0
            }
            if (verses.isEmpty()) null else Part(i, verses)
        }
    }

    private fun compare(a: Pair<Int, Int>, b: Pair<Int, Int>): Int =
        compareValuesBy(a, b, { it.first }, { it.second })

    private val NAMES_EN = listOf("Rishon", "Sheni", "Shlishi", "Revi'i", "Chamishi", "Shishi", "Shevi'i")
    private val NAMES_HE = listOf("ראשון", "שני", "שלישי", "רביעי", "חמישי", "שישי", "שביעי")

    /** The name of aliyah [index] (0-based) of [total]; one past the seventh is the maftir. */
    fun aliyahName(index: Int, total: Int, hebrew: Boolean): String {
        val names = if (hebrew) NAMES_HE else NAMES_EN
        return when {
            index in names.indices && index < total -> names[index]
            else -> if (hebrew) "מפטיר" else "Maftir"
        }
    }
}
