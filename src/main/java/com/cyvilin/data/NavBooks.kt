/*
 * Holds static navigation tables for Prophets, Tanya and Talmud, where each book has English and
 * Hebrew titles, a reference prefix and a numeric chapter or daf range. Each section pairs a
 * builder that joins a book's ref with a number and a parser that scans its table in order. The
 * parser returns indices of the first book whose ref starts the input. The Talmud table is built
 * from DafSequence.units when the object initializes, so every listed title must exist there or
 * getValue throws.
 */
package com.cyvilin.data

// Basic book metadata for library navigation, content-agnostic.

object NavBooks {
    /**
     * first is the lowest chapter or daf number and chapters the highest, so chapters is an upper
     * bound rather than a count when first exceeds 1.
     */
    data class Book(val en: String, val he: String, val ref: String, val chapters: Int, val first: Int = 1)
    data class Group(val en: String, val he: String, val books: List<Book>)

    /**
     * ref defaults to the English title and first keeps its default of 1.
     */
    private fun b(en: String, he: String, c: Int, ref: String = en): Book = Book(en, he, ref, c)

    // ── Prophets ────────────────────────────────────────────────────────────
    val PROPHETS: List<Group> = listOf(
        Group("Early Prophets", "נביאים ראשונים", listOf(
            b("Joshua", "יהושע", 24),
            b("Judges", "שופטים", 21),
            b("I Samuel", "שמואל א׳", 31),
            b("II Samuel", "שמואל ב׳", 24),
            b("I Kings", "מלכים א׳", 22),
            b("II Kings", "מלכים ב׳", 25),
        )),
        Group("Later Prophets", "נביאים אחרונים", listOf(
            b("Isaiah", "ישעיהו", 66),
            b("Jeremiah", "ירמיהו", 52),
            b("Ezekiel", "יחזקאל", 48),
        )),
        Group("Twelve", "תרי עשר", listOf(
            b("Hosea", "הושע", 14),
            b("Joel", "יואל", 4),
            b("Amos", "עמוס", 9),
            b("Obadiah", "עובדיה", 1),
            b("Jonah", "יונה", 4),
            b("Micah", "מיכה", 7),
            b("Nahum", "נחום", 3),
            b("Habakkuk", "חבקוק", 3),
            b("Zephaniah", "צפניה", 3),
            b("Haggai", "חגי", 2),
            b("Zechariah", "זכריה", 14),
            b("Malachi", "מלאכי", 3),
        )),
    )

    /**
     * Joins with a dot, so Isaiah and 53 give "Isaiah.53", a form locateProphet reads back.
     */
    fun prophetRef(book: Book, chapter: Int): String = "${book.ref}.$chapter"

    /** Parse a ref like "Isaiah.53.5" / "I_Samuel.17" / "II_Kings.2" into Prophets indices. */
    fun locateProphet(ref: String): Triple<Int, Int, Int>? {
        // Underscores become spaces so "I_Samuel.17" matches the ref "I Samuel".
        val s = ref.replace('_', ' ').trim()
        PROPHETS.forEachIndexed { gi, g ->
            g.books.forEachIndexed { bi, bk ->
                if (s.startsWith(bk.ref) && (s.length == bk.ref.length || s[bk.ref.length] == '.' || s[bk.ref.length] == ' ')) {
                    // Drops the ref plus one separator, so "Isaiah.53.5" leaves "53.5", the digit
                    // run yields 53 and the verse is discarded.
                    val rest = s.drop(bk.ref.length + 1)
                    // With no digits, as for a bare "Obadiah", the chapter defaults to 1.
                    val ch = rest.takeWhile { it.isDigit() }.toIntOrNull() ?: 1
                    // Chapters are clamped to the book's range, so "Joel.9" gives chapter 4.
                    return Triple(gi, bi, ch.coerceIn(1, bk.chapters))
                }
            }
        }
        // Null when no Prophets ref starts the input.
        return null
    }

    // ── Tanya ───────────────────────────────────────────────────────────────
    // The five parts ("Tanya, Part I" == "Likkutei Amarim").
    // Chapter counts pin the depth; parts open at chapter 1.
    val TANYA = listOf(
        Book("Likkutei Amarim", "לקוטי אמרים", "Tanya, Part I; Likkutei Amarim", 53),
        Book("Shaar HaYichud", "שער היחוד", "Tanya, Part II; Shaar HaYichud VehaEmunah", 12),
        Book("Iggeret HaTeshuvah", "אגרת התשובה", "Tanya, Part III; Iggeret HaTeshuvah", 12),
        Book("Iggeret HaKodesh", "אגרת הקודש", "Tanya, Part IV; Iggeret HaKodesh", 32),
        Book("Kuntres Acharon", "קונטרס אחרון", "Tanya, Part V; Kuntres Acharon", 9),
    )

    fun tanyaRef(part: Book, chapter: Int): String = "${part.ref} $chapter"

    /** Parse a ref like "Tanya, Part I 17" into TANYA part index + chapter. */
    fun locateTanya(ref: String): Pair<Int, Int>? {
        val s = ref.trim()
        TANYA.forEachIndexed { i, bk ->
            if (s.startsWith(bk.ref)) {
                val rest = s.drop(bk.ref.length)
                // A chapter is read only after one space; any other suffix leaves ch null, which
                // falls back to 1 before clamping to the part's chapter count.
                val ch = if (rest.startsWith(" ")) rest.drop(1).takeWhile { it.isDigit() }.toIntOrNull() else null
                return Pair(i, (ch ?: 1).coerceIn(1, bk.chapters))
            }
        }
        // Null when no Tanya part ref starts the input.
        return null
    }

    // ── Talmud (Bavli, by seder) ─────────────────────────────────────────────
    // Structural Shas inventory lives in DafSequence.
    private val SEDARIM = listOf(
        Triple("Zeraim", "זרעים", listOf("Berakhot")),
        Triple("Moed", "מועד", listOf("Shabbat", "Eruvin", "Pesachim", "Shekalim", "Yoma", "Sukkah", "Beitzah", "Rosh Hashanah", "Taanit", "Megillah", "Moed Katan", "Chagigah")),
        Triple("Nashim", "נשים", listOf("Yevamot", "Ketubot", "Nedarim", "Nazir", "Sotah", "Gittin", "Kiddushin")),
        Triple("Nezikin", "נזיקין", listOf("Bava Kamma", "Bava Metzia", "Bava Batra", "Sanhedrin", "Makkot", "Shevuot", "Avodah Zarah", "Horayot")),
        Triple("Kodashim", "קדשים", listOf("Zevachim", "Menachot", "Chullin", "Bekhorot", "Arakhin", "Temurah", "Keritot", "Meilah", "Kinnim", "Tamid", "Middot")),
        Triple("Taharot", "טהרות", listOf("Niddah")),
    )

    /**
     * Each title takes its display names, ref and daf range from its DafSequence unit, with last
     * as the upper bound and first as the opening daf.
     */
    val TALMUD: List<Group> =
        SEDARIM.map { (en, he, titles) ->
            Group(en, he, titles.map { t ->
                val u = DafSequence.units.getValue(t)
                Book(u.title, u.he, u.ref, u.last, u.first)
            })
        }

    fun talmudRef(book: Book, daf: Int): String = "${book.ref} $daf"

    /** Parse "Berakhot 2a" → (sedarIndex, tractateIndex) into TALMUD. */
    fun locateDaf(ref: String): Pair<Int, Int>? {
        val s = ref.trim()
        TALMUD.forEachIndexed { gi, g ->
            g.books.forEachIndexed { bi, bk ->
                if (s.startsWith(bk.ref) && (s.length == bk.ref.length || s[bk.ref.length] == ' ')) {
                    // Only a whole ref followed by the end or a space matches, so the amud in
                    // "Berakhot 2a" is ignored and only seder and tractate indices come back.
                    return gi to bi
                }
            }
        }
        return null
    }
}
