package com.cyvilin.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Navigation data for the Torah / Tehillim pickers: the five books of
 * the Torah with their chapter counts, and the parshiyot parsed from a
 * Sefaria text response.
 */
object TorahNavigation {
    /** Total chapters in תהלים. */
    const val TEHILLIM_CHAPTERS = 150

    /** The five books of the Torah: English name, Hebrew name, chapter count. */
    val BOOKS = listOf(
        Book("Genesis", "\u05d1\u05e8\u05d0\u05e9\u05d9\u05ea", 50),
        Book("Exodus", "\u05e9\u05de\u05d5\u05ea", 40),
        Book("Leviticus", "\u05d5\u05d9\u05e7\u05e8\u05d0", 27),
        Book("Numbers", "\u05d1\u05de\u05d3\u05d1\u05e8", 36),
        Book("Deuteronomy", "\u05d3\u05d1\u05e8\u05d9\u05dd", 34),
    )

    /** Clamps the given range to the dial's practical bounds of 40..100. */
    fun dialStepsPerTurn(range: Int): Int = range.coerceIn(40, 100)

    data class Book(
        val en: String,
        val he: String,
        val chapters: Int,
    )

    /** Parsha entry the picker dialog needs: the English name, the
     * Hebrew name, the dotted ref, and the aliyot refs. */
    data class Parsha(
        val en: String,
        val he: String,
        val dottedRef: String,
        val aliyot: List<String>,
    )

    /**
     * Parse a Sefaria text response (or a cached local copy of one)
     * into a [Parsha] list. Top-level `alts` must contain a `Parasha`
     * object with a `nodes` array; each node with a non-blank
     * `wholeRef` yields a Parsha. Returns an empty list on any
     * structural mismatch.
     */
    fun parseParshiyot(json: String): List<Parsha> {
        // Malformed JSON or a non-object root returns an empty list instead of throwing.
        val obj = runCatching { Json.parseToJsonElement(json) }
            .getOrNull() as? JsonObject ?: return emptyList()
        val parasha =
            (obj["alts"] as? JsonObject)?.get("Parasha")
        val nodes = (parasha as? JsonObject)?.get("nodes") as? JsonArray ?: return emptyList()
        return nodes.mapNotNull { el ->
            val node = el as? JsonObject ?: return@mapNotNull null
            val wholeRef = node.stringOf("wholeRef")
            // A missing, null or non-primitive wholeRef reads as "" and drops the node, so every
            // Parsha has a usable ref.
            if (wholeRef.isBlank()) return@mapNotNull null
            // JSON null entries are skipped; a missing or non-array refs field gives no aliyot
            // rather than dropping the parsha.
            val refs = (node["refs"] as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                ?: emptyList()
            // Spaces and colons both become dots, so "Genesis 1:1-6:8" yields "Genesis.1.1-6.8";
            // other characters, such as the hyphen, are kept.
            Parsha(
                en = node.stringOf("title"),
                he = node.stringOf("heTitle"),
                dottedRef = wholeRef.replace(" ", ".").replace(":", "."),
                aliyot = refs,
            )
        }
    }

    /**
     * Missing keys, JSON null and objects or arrays all read as "".
     */
    private fun JsonObject.stringOf(key: String): String =
        (this[key] as? JsonPrimitive)?.contentOrNull ?: ""
}
