package com.cyvilin.data

import java.net.URLEncoder

/**
 * Ref → Sefaria API URL, and section titles taken from the ref and heRef.
 *
 * Text editions are pinned through the API's version parameters for
 * Tanakh books, Tanya and the Bavli tractates.
 */
object SefariaRefs {

    private val TANAKH_BOOKS = setOf(
        "Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy",
        "Joshua", "Judges", "I Samuel", "II Samuel", "I Kings", "II Kings",
        "Isaiah", "Jeremiah", "Ezekiel", "Hosea", "Joel", "Amos", "Obadiah",
        "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai",
        "Zechariah", "Malachi", "Psalms", "Proverbs", "Job", "Song of Songs",
        "Ruth", "Lamentations", "Ecclesiastes", "Esther", "Daniel", "Ezra",
        "Nehemiah", "I Chronicles", "II Chronicles"
    )

    // Where the book name ends: the first space or dot followed by a digit.
    private val BOOK_END = Regex("[ .]\\d")

    // A trailing number or number range, e.g. " 22-31".
    private val RANGE = Regex(" \\d+(-\\d+)?$")

    private const val DAVIDSON_EN   = "William Davidson Edition - English"
    private const val DAVIDSON_HE   = "William Davidson Edition - Vocalized Aramaic"
    private const val KEHOT_EN      = "Kehot Publication Society (English Translation)"
    private const val KEHOT_HE      = "Kehot Publication Society"
    private const val TANAKH_HE     = "Miqra according to the Masorah"

    private fun bookOf(ref: String): String {
        var s = ref.substringBefore(',')    // "Genesis 1, ..."
            .substringBefore(';')
        // Cut at the first space or dot before a digit: "I Samuel 3:1" → "I Samuel", "Berakhot 2a"
        // → "Berakhot".
        BOOK_END.find(s)?.let { s = s.substring(0, it.range.first) }
        return s.trim()
    }

    /**
     * URLEncoder does form encoding and turns spaces into "+", but a URL path needs "%20". A
     * literal "+" in the input is already "%2B", so only spaces are affected.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    /** Public Sefaria fetch URL for [ref]. Books not listed here are fetched
     *  without pinned editions. */
    fun textUrl(ref: String): String {
        val book = bookOf(ref)
        val pin = when {
            book in TANAKH_BOOKS  -> "&vhe=${enc(TANAKH_HE)}"
            book == "Tanya"       -> "&vhe=${enc(KEHOT_HE)}&ven=${enc(KEHOT_EN)}"
            book in DafSequence.bavliTitles -> "&vhe=${enc(DAVIDSON_HE)}&ven=${enc(DAVIDSON_EN)}"
            else                  -> ""
        }
        return "${Hosts.text}/api/texts/${enc(ref)}?context=0&commentary=0$pin"
    }

    /** The section heading in both languages: the last ", "-separated part of
     *  ref and heRef with their range tail dropped ("Genesis 1 22-31" →
     *  "Genesis 1"). Wikisource refs ("ws:") use the Wikisource heading. */
    fun sectionTitle(ref: String, heRef: String): SectionTitle {
        // Both languages get the same Wikisource heading.
        if (ref.startsWith("ws:")) WikisourceText.heading(ref).let { return SectionTitle(it, it) }
        val en = ref.substringAfterLast(", ").trim()
        val he = heRef.substringAfterLast(", ").trim()
        return if (RANGE.containsMatchIn(en))
            // The Hebrew range is dropped as its last space-separated word, and only when the
            // English one matched. With no space, the Hebrew stays whole. A lone trailing number
            // also matches: "Genesis 1" → "Genesis".
            SectionTitle(RANGE.replace(en, ""), he.substringBeforeLast(' ', he))
        else SectionTitle(en, he)
    }

}
