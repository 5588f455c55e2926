package com.cyvilin.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Reads the text API's answer for a ref: "text" (English) and "he" are a string for one segment, an
 * array for one chapter, or arrays of arrays across chapters; "sections" gives the first chapter and
 * segment. Throws on an error answer or one with no text, so that nothing unreadable is cached.
 */
object SefariaTextParser {
    fun parse(body: String): SefariaText {
        val root = Json.parseToJsonElement(body).jsonObject
        (root["error"] as? JsonPrimitive)?.let { throw IllegalArgumentException(it.content) }
        val he = chapters(root["he"])
        val en = chapters(root["text"])
        require(he.isNotEmpty() || en.isNotEmpty()) { "no text in the answer" }
        val sections = (root["sections"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.intOrNull }.orEmpty()
        val firstChapter = sections.getOrNull(0) ?: 1
        val firstVerse = sections.getOrNull(1) ?: 1
        val chapters = (0 until maxOf(he.size, en.size)).map { c ->
            val heVerses = he.getOrNull(c).orEmpty()
            val enVerses = en.getOrNull(c).orEmpty()
            val start = if (c == 0) firstVerse else 1
            Chapter(firstChapter + c, (0 until maxOf(heVerses.size, enVerses.size)).map { v ->
                Verse(start + v, heVerses.getOrNull(v).orEmpty(), enVerses.getOrNull(v).orEmpty())
            })
        }
        return SefariaText((root["heRef"] as? JsonPrimitive)?.content ?: "", chapters)
    }

    // The verses of each chapter; a single segment is one chapter of one verse.
    private fun chapters(e: JsonElement?): List<List<String>> = when {
        e is JsonPrimitive && e.isString -> listOf(listOf(e.content))
        e is JsonArray && e.any { it is JsonArray } -> e.map { ch -> (ch as? JsonArray)?.map(::segment) ?: listOf(segment(ch)) }
        e is JsonArray && e.isNotEmpty() -> listOf(e.map(::segment))
        else -> emptyList()
    }

    private fun segment(e: JsonElement): String = (e as? JsonPrimitive)?.takeIf { it.isString }?.content ?: ""
}
