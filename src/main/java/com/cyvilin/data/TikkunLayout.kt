package com.cyvilin.data

/** The layout of a Torah scroll (tikkun): a range of verses and the scroll's lines that hold it. */
object TikkunLayout {

    /** Verses [fromChapter]:[fromVerse] to [toChapter]:[toVerse] of a book of the Torah. */
    data class Range(val book: String, val fromChapter: Int, val fromVerse: Int, val toChapter: Int, val toVerse: Int) {
        val ref: String get() = "$book.$fromChapter.$fromVerse-$toChapter.$toVerse"
    }

    /** One line of a scroll column; the first line of a column starts a page. */
    data class Line(val text: String, val firstLineOfPage: Boolean, val isPetucha: Boolean)

    private val RANGE = Regex("""^(.+?)[ .](\d+)[:.](\d+)(?:-(?:(\d+)[:.])?(\d+))?$""")

    /** "Genesis.1.1-6.8", "Genesis 1:1-2:3" or "Exodus 12:1-20"; null for any ref outside the Torah. */
    fun parseTorahRef(ref: String): Range? {
        val m = RANGE.find(ref.trim()) ?: return null
        val (book, c1, v1, c2, v2) = m.destructured
        val name = book.replace('_', ' ')
        if (TorahNavigation.BOOKS.none { it.en == name }) return null
        return Range(name, c1.toInt(), v1.toInt(), c2.ifEmpty { c1 }.toInt(), v2.ifEmpty { v1 }.toInt())
    }
}
