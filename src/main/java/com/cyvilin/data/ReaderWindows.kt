package com.cyvilin.data

// Pure window math: chapter/ref addressing, next/prev fetch targets, append/prepend with
// partial-chapter merge, and per-chapter book lookup.
object ReaderWindows {
    private val torah = TorahNavigation.BOOKS.map { it.en }
    private val tanya = NavBooks.TANYA.map { it.ref }
    private val prophetBooks = NavBooks.PROPHETS.flatMap { it.books }
    private val prophets = prophetBooks.map { it.ref }

    // Total chapters in a book, or null when the book is unknown.
    fun chapterCount(bookEn: String): Int? = when (bookEn) {
        "DafYomi" -> DafSequence.size
        "Psalms" -> TorahNavigation.TEHILLIM_CHAPTERS
        else -> TorahNavigation.BOOKS.find { it.en == bookEn }?.chapters
            ?: NavBooks.TANYA.find { it.ref == bookEn }?.chapters
            ?: prophetBooks.find { it.ref == bookEn }?.chapters
    }

    // Which book-order list a work belongs to, for stepping to the next/previous book on next/prev.
    private fun sequence(bookEn: String): List<String> = when {
        // Tanya is checked first, then the prophets. Anything else gets the Torah list, where a
        // non-Torah book has index -1.
        tanya.contains(bookEn) -> tanya
        prophets.contains(bookEn) -> prophets
        else -> torah
    }

    // Tanya parts separate the chapter with a space; every other book with a ".".
    fun refFor(bookEn: String, chapter: Int): String =
        if (bookEn == "DafYomi") DafSequence.ref(chapter) else "$bookEn${if (tanya.contains(bookEn)) " " else "."}$chapter"

    // Build the initial window for a ref. Chapter numbers come from the returned text when it has
    // any; the partial flags tell whether the ref starts or ends inside a chapter.
    fun fromRef(ref: String, text: SefariaText): ReaderWindow {
        // Tanya parts: the ref is the part name followed by "chapter[:letter][-chapter[:letter]]".
        val tanyaPart = NavBooks.TANYA.firstOrNull { ref.startsWith(it.ref) }
        if (tanyaPart != null) {
            // Chapter bounds fall back to 1 when the text has no chapters.
            val first = text.chapters.firstOrNull()?.number ?: 1
            val rest = ref.removePrefix(tanyaPart.ref).trim()   // "44", "44-46", "4:5" — maybe empty
            // Without a hyphen the end token equals the start. So "4:5" makes both ends partial,
            // and "44" makes neither.
            val startTok = rest.substringBefore('-'); val endTok = rest.substringAfter('-', startTok)
            // "chapter:letter" — a start past letter 1 means the first chapter is partial
            val startLetter = startTok.substringAfter(':', "").toIntOrNull()
            return ReaderWindow(tanyaPart.ref, text.chapters, first, text.chapters.lastOrNull()?.number ?: first,
                startLetter != null && startLetter > 1, endTok.contains(':'))
        }
        val topic = ref.substringBefore(".").replace('_', ' ')
        val portion = ref.substringAfter(".", "")
        val hyph = portion.indexOf("-")
        val startPart = if (hyph >= 0) portion.substring(0, hyph) else portion
        val endPart = if (hyph >= 0) portion.substring(hyph + 1) else startPart
        // Verse numbers of the range ends: "chapter.verse" carries one; a bare end token after a
        // "chapter.verse" start is itself a verse, while in a chapter-only range it is a chapter.
        fun vOf(part: String) = if (part.contains(".")) part.substringAfter(".", "").takeIf { it.isNotBlank() }?.toIntOrNull() else null
        val sv = vOf(startPart)
        // For example, "1.3-5" gives ev 5, "1.3-2.4" gives ev 4, and "1-3" gives null because 3 is
        // a chapter.
        val ev = if (endPart.contains(".")) vOf(endPart) else if (startPart.contains(".")) endPart.toIntOrNull() else null
        val first = text.chapters.firstOrNull()?.number ?: (startPart.substringBefore(".").toIntOrNull() ?: 1)
        // Any explicit end verse marks the last chapter partial, even if it is that chapter's
        // final verse.
        return ReaderWindow(topic, text.chapters, first, text.chapters.lastOrNull()?.number ?: first, sv != null && sv > 1, ev != null)
    }

    // Book name per chapter. spanBooks, when present, is the answer directly; otherwise the window
    // runs forward from firstBookEn, stepping to the next book at each chapter whose number doesn't
    // exceed its predecessor's (numbers reset at a book boundary).
    fun booksOf(w: ReaderWindow): List<String> {
        w.spanBooks?.let { return it }
        val seq = sequence(w.firstBookEn)
        var i = seq.indexOf(w.firstBookEn)
        var cur: String = w.firstBookEn
        return w.chapters.mapIndexed { k, c ->
            if (k > 0 && c.number <= w.chapters[k - 1].number && i >= 0 && i + 1 < seq.size) cur = seq[++i]
            cur
        }
    }

    // Next target: a partial last chapter is fetched whole; otherwise the next chapter, rolling over
    // to the next book at the end. Null for span windows and books of unknown length.
    fun nextFetch(w: ReaderWindow): Pair<String, Int>? = when {
        w.spanBooks != null -> null
        // The same chapter is requested again whole; appended then swaps it for the partial copy.
        w.lastPartial -> w.bookEn to w.lastChapter
        else -> {
            val cap = chapterCount(w.bookEn)
            when {
                cap == null -> null
                w.lastChapter < cap -> w.bookEn to w.lastChapter + 1
                else -> sequence(w.bookEn).let { s ->
                    val i = s.indexOf(w.bookEn)
                    // Only a book with a successor gets a target. The last book of a sequence, or
                    // a book missing from it (DafYomi, Psalms), yields null instead of wrapping.
                    if (i in 0..s.lastIndex - 1) s[i + 1] to 1 else null
                }
            }
        }
    }
    // Previous target: a partial first chapter is fetched whole; otherwise the previous chapter,
    // rolling back to the last chapter of the previous book. Null for span windows.
    fun prevFetch(w: ReaderWindow): Pair<String, Int>? = when {
        w.spanBooks != null -> null
        // Backward steps start from firstBookEn, not bookEn, because appending can carry bookEn
        // into a later book.
        w.firstPartial -> w.firstBookEn to w.firstChapter
        w.firstChapter > 1 -> w.firstBookEn to w.firstChapter - 1
        else -> sequence(w.firstBookEn).let { s ->
            val i = s.indexOf(w.firstBookEn)
            // The previous book is entered at its last chapter, so its chapter count must be
            // known.
            if (i > 0) s[i - 1] to chapterCount(s[i - 1])!! else null
        }
    }

    // Append: add the new last chapter, replacing the window's partial last chapter when it is the
    // same one — otherwise that chapter would render partly and again whole.
    fun appended(w: ReaderWindow, bookEn: String, ch: Chapter) = w.copy(
        bookEn = bookEn,
        chapters = (if (w.lastPartial && bookEn == w.bookEn && ch.number == w.lastChapter) w.chapters.dropLast(1) else w.chapters) + ch,
        lastChapter = ch.number, lastPartial = false,
    )
    // Prepend: add the new first chapter, replacing a partial first chapter the same way.
    fun prepended(w: ReaderWindow, bookEn: String, ch: Chapter) = w.copy(
        chapters = listOf(ch) + if (w.firstPartial && bookEn == w.firstBookEn && ch.number == w.firstChapter) w.chapters.drop(1) else w.chapters,
        firstChapter = ch.number, firstPartial = false, firstBookEn = bookEn,
    )

    // The verse range "Book.c.v-c.v" covered by a single-book Torah window, or null otherwise.
    fun torahRange(w: ReaderWindow): String? = if (w.spanBooks == null && w.bookEn in torah && w.firstBookEn == w.bookEn && w.chapters.isNotEmpty()) {
        val a = w.chapters.first(); val b = w.chapters.last()
        // A chapter without verses gives no range.
        if (a.verses.isNotEmpty() && b.verses.isNotEmpty())
            "${w.bookEn}.${a.number}.${a.verses.first().num}-${b.number}.${b.verses.last().num}" else null
    } else null

    // Book name of a ref: the part before the first '.', with '_' turned into spaces.
    private fun bookOfRef(ref: String): String = ref.substringBefore('.').replace('_', ' ')

    // Build one window from several refs and their texts, recording each chapter's book in spanBooks.
    // Consecutive pieces of the same chapter of the same book are merged into one chapter.
    fun fromSpans(refs: List<String>, texts: List<SefariaText>): ReaderWindow {
        val merged = mutableListOf<Chapter>(); val books = mutableListOf<String>()
        // zip stops at the shorter list, so unmatched refs or texts are ignored.
        refs.zip(texts).forEach { (r, t) ->
            val b = bookOfRef(r)
            t.chapters.forEach { c ->
                if (merged.isNotEmpty() && books.last() == b && merged.last().number == c.number) {
                    val last = merged.last(); merged[merged.lastIndex] = Chapter(c.number, last.verses + c.verses)
                } else { merged.add(c); books.add(b) }
            }
        }
        val start = merged.firstOrNull(); val end = merged.lastOrNull()
        // bookEn is the book of the last chapter and firstBookEn that of the first. With no
        // chapters, both bounds default to 1.
        return ReaderWindow(books.lastOrNull() ?: "", merged, start?.number ?: 1, end?.number ?: 1, false, false,
            firstBookEn = books.firstOrNull() ?: "", spanBooks = books)
    }

}
