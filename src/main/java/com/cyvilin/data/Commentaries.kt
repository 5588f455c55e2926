package com.cyvilin.data

import java.net.URLEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Commentary discovery and text retrieval for the Tanakh books and the Daf Yomi,
 * backed by the Sefaria links and texts APIs.
 */
object Commentaries {

    data class Commentator(val titleEn: String, val titleHe: String, val refs: List<String>)

    data class Entry(val ref: String, val he: String, val en: String)

    private val ORDER = listOf(
        "Rashi", "Ramban", "Ibn Ezra", "Sforno", "Or HaChaim", "Rashbam", "Radak",
        "Metzudat David", "Metzudat Zion", "Malbim", "Tosafot", "Rabbeinu Gershom", "Steinsaltz"
    )

    private val TANAKH: Set<String> =
        TorahNavigation.BOOKS.map { it.en }.toSet() +
            "Psalms" +
            NavBooks.PROPHETS.flatMap { g -> g.books.map { it.ref } } +
            listOf("Esther", "Lamentations", "Song of Songs", "Ruth", "Ecclesiastes")

    /**
     * URLEncoder turns spaces into '+', which a URL path reads as a literal plus, so they become
     * %20: "Genesis 1:1" gives "Genesis%201%3A1".
     */
    private fun enc(s: String): String =
        URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    fun linksUrl(verseRef: String): String =
        "${Hosts.text}/api/links/${enc(verseRef)}?with_text=0"

    fun textUrl(commentRef: String): String =
        "${Hosts.text}/api/texts/${enc(commentRef)}?context=0&commentary=0"

    /**
     * The canonical "book chapter:verse" ref, or null: for DafYomi the chapter is a
     * 1-based index into the Daf sequence, otherwise the book must be a Tanakh book.
     */
    fun verseRef(book: String, chapter: Int, verse: Int): String? {
        // Underscored book names such as "Song_of_Songs" are matched in their spaced form.
        val b = book.replace('_', ' ')
        return when {
            b == "DafYomi" -> if (chapter in 1..DafSequence.size) "${DafSequence.ref(chapter)}:$verse" else null
            b in TANAKH -> "$b $chapter:$verse"
            else -> null
        }
    }

    private val BR = Regex("<br ?/?>")
    private val TAGS = Regex("<[^>]*>")
    private val SPACES = Regex("\\s+")
    private val NUMBERS = Regex("\\d+")

    /** Orders refs by their trailing numbers (e.g. "12:3" before "12:10"), shorter keys first on ties. */
    private val REF_ORDER = Comparator<String> { a, b ->
        val ka = refKey(a); val kb = refKey(b)
        // Only the shared prefix is compared; on a tie "12:3" sorts before "12:3:1".
        val n = minOf(ka.size, kb.size)
        (0 until n).map { ka[it].compareTo(kb[it]) }.firstOrNull { it != 0 } ?: ka.size.compareTo(kb.size)
    }

    /** Breaks→' ', strip tags, entities, collapse spaces. */
    private fun clean(s: String): String =
        s.replace(BR, " ").replace(TAGS, "")
            .replace("&nbsp;", " ").replace("&thinsp;", " ")
            .replace("&quot;", "\"").replace("&amp;", "&")
            .replace(SPACES, " ").trim()

    /**
     * Nested segment arrays are joined with spaces; null, blank and object values contribute
     * nothing.
     */
    private fun flatten(e: JsonElement?): String = when (e) {
        is JsonPrimitive -> e.contentOrNull ?: ""
        is JsonArray -> e.map { flatten(it) }.filter { it.isNotBlank() }.joinToString(" ")
        else -> ""
    }

    /**
     * Only numbers after the last space count, so "Rashi on Genesis 12:3:1" gives [12, 3, 1] and
     * the book title's digits are ignored.
     */
    private fun refKey(ref: String): List<Int> =
        NUMBERS.findAll(ref.substringAfterLast(' ')).map { it.value.toInt() }.toList()

    /**
     * Parse a Sefaria links API response into the commentary collectives touching the verse,
     * curated commentators first (ORDER), then by title; each commentator's refs sorted by
     * ref number.
     */
    fun parseLinks(json: String): List<Commentator> {
        // Malformed JSON or a non-array payload yields an empty list rather than an error.
        val arr = runCatching { Json.parseToJsonElement(json) as? JsonArray }.getOrNull() ?: return emptyList()
        val bucket = LinkedHashMap<String, Pair<String, MutableList<String>>>() // en → (he, refs)
        for (el in arr) {
            val o = el as? JsonObject ?: continue
            if ((o["category"] as? JsonPrimitive)?.contentOrNull != "Commentary") continue
            val ct = o["collectiveTitle"] as? JsonObject ?: continue
            val en = (ct["en"] as? JsonPrimitive)?.contentOrNull ?: continue
            // A missing Hebrew title falls back to the English one.
            val he = (ct["he"] as? JsonPrimitive)?.contentOrNull ?: en
            val ref = (o["ref"] as? JsonPrimitive)?.contentOrNull ?: continue
            val b = bucket.getOrPut(en) { he to mutableListOf() }
            // Duplicate refs are dropped, keeping the first-seen one.
            if (ref !in b.second) b.second.add(ref)
        }
        return bucket.map { (en, heRefs) ->
            Commentator(en, heRefs.first, heRefs.second.sortedWith(REF_ORDER))
        }.sortedWith(compareBy({ val i = ORDER.indexOf(it.titleEn); if (i < 0) ORDER.size else i }, { it.titleEn }))
    }

    /** Parse a Sefaria texts payload → minimal {ref, he, en}. */
    fun parseText(ref: String, json: String): Entry {
        // Malformed JSON yields an Entry with empty he and en.
        val o = runCatching { Json.parseToJsonElement(json) as? JsonObject }.getOrNull()
        return Entry(ref, clean(flatten(o?.get("he"))), clean(flatten(o?.get("text"))))
    }
}
