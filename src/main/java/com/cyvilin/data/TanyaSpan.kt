package com.cyvilin.data

/** Builds range refs for Tanya sections from a start ref and the next section's start ref. */
object TanyaSpan {
    private val POSITION = Regex("""^(.*) (\d+):(\d+)$""")
    private val PARAGRAPH = Regex("""^(.*) (\d+)$""")

    /** A Tanya ref whose last ';' segment contains a comma. */
    fun isCommaNode(prefix: String) =
        prefix.startsWith("Tanya") && ';' in prefix && ',' in prefix.substringAfterLast(';')

    /** The node's own title: the part of the ref after its Tanya book and ", ", without the
     *  trailing number. Null when the ref has no such title. */
    fun nodeTitle(ref: String): String? {
        val book = NavBooks.TANYA.firstOrNull { ref.startsWith(it.ref) } ?: return null
        val tail = ref.removePrefix(book.ref)
        if (!tail.startsWith(", ")) return null
        // Drops the trailing number: ", Title 3" after the book ref yields "Title".
        return tail.removePrefix(", ").substringBeforeLast(' ').ifBlank { null }
    }

    /** The node's own Hebrew title: the heRef's last segment narrows to the part after the
     *  comma, cut off before any " [" tail. Empty when no comma. */
    fun nodeTitleHe(heRef: String): String {
        val last = heRef.substringAfterLast("; ")
        // Splits at the first ", " only, so any later commas stay in the title.
        return if (", " in last) last.substringAfter(", ").substringBefore(" [") else ""
    }

    /** A paragraph range within one comma node; null when the ends lie in different nodes or
     *  don't ascend. */
    private fun paragraphSpan(start: String, nextStart: String): String? {
        val s = PARAGRAPH.matchEntire(start) ?: return null
        val e = PARAGRAPH.matchEntire(nextStart) ?: return null
        val chapter = s.groupValues[1]
        if (chapter != e.groupValues[1] || !isCommaNode(chapter)) return null
        val first = s.groupValues[2].toIntOrNull() ?: return null
        val last = e.groupValues[2].toIntOrNull() ?: return null
        // A start at paragraph 2 and a next start at 5 give "<chapter> 2-5".
        return if (last > first) "$chapter $first-${last}" else null
    }

    /** The range from start up to nextStart: a paragraph span for comma nodes, otherwise a
     *  chapter:position span. Null when the ends differ in prefix or don't ascend. */
    fun spanRef(start: String, nextStart: String): String? {
        // Single-number refs inside one comma node take the paragraph form; anything else falls
        // through to chapter:position matching.
        val whole = paragraphSpan(start.trim(), nextStart.trim())
        if (whole != null) return whole
        val s = POSITION.matchEntire(start.trim()) ?: return null
        val e = POSITION.matchEntire(nextStart.trim()) ?: return null
        val prefix = s.groupValues[1]
        if (prefix != e.groupValues[1]) return null
        val sim = s.groupValues[2].toIntOrNull() ?: return null
        val sif = s.groupValues[3].toIntOrNull() ?: return null
        val simEnd = e.groupValues[2].toIntOrNull() ?: return null
        val sifEnd = e.groupValues[3].toIntOrNull() ?: return null
        // Ends must strictly ascend: 3:5 to 3:5 or to 2:9 give null, while 3:5 to 4:1 gives
        // "<prefix> 3:5-4:1".
        if (simEnd < sim || simEnd == sim && sifEnd <= sif) return null
        return "$prefix $sim:$sif-$simEnd:$sifEnd"
    }

}
