/*
 * Builds Wikisource API URLs, takes the plain-text page extract from the JSON reply, and cuts out
 * one headed section as Hebrew-only verses. A ref packs page and heading as "ws:page#heading", and
 * page and heading split it again. The usual path is apiUrl, a fetch by the caller, extract, then
 * toSefariaText, which calls section.
 */
package com.cyvilin.data

import java.net.URLEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlin.text.Regex

/** 维基文库经文：取页面文本并转成 SefariaText。 */
object WikisourceText {
    const val PREFIX = "ws:"

    /** 维基文库页名：Siddur Torah Or 的 Kabbalat Shabbat 部分。 */
    const val TORAH_OR_SHABBAT_EVE = "סידור תורה אור/קבלת שבת"

    fun ref(page: String, heading: String) = "$PREFIX$page#$heading"

    fun page(ref: String) = ref.removePrefix(PREFIX).substringBefore('#')

    fun heading(ref: String) = ref.substringAfter('#', "")

    /** 页名经 URLEncoder 编码，并把 `+` 换成 %20。 */
    fun apiUrl(page: String): String {
        // Form encoding turns spaces into +, so they are rewritten as %20.
        val enc = URLEncoder.encode(page, "UTF-8").replace("+", "%20")
        return "${Hosts.wiki}/w/api.php?action=query&prop=extracts" +
            "&explaintext=1&exsectionformat=wiki&format=json&formatversion=2&titles=$enc"
    }

    /** 抽出页面全文（MediaWiki extracts，章/节用 `==` 标）。 */
    fun extract(json: String): String {
        val pages = Json.parseToJsonElement(json).jsonObject["query"]?.jsonObject?.get("pages") as? JsonArray
        val page = pages?.firstOrNull() as? JsonObject
            ?: error("no page in response")
        // A missing or blank extract throws IllegalStateException through error.
        return (page["extract"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
            ?: error("page has no text")
    }

    /** 取某 § 下直到下一同级标题的正文（剥脚注数字）。 */
    fun section(extract: String, heading: String): List<String> {
        val lines = extract.lines()
        // Heading text is group 2, and the first exact match wins; with no match, require throws.
        val i = lines.indexOfFirst { HEADING.matchEntire(it)?.groupValues?.get(2) == heading }
        require(i >= 0) { "no section \"$heading\"" }
        val level = HEADING.matchEntire(lines[i])!!.groupValues[1].length
        return lines.drop(i + 1)
            .takeWhile { (HEADING.matchEntire(it)?.groupValues?.get(1)?.length ?: Int.MAX_VALUE) > level }
            .map { line -> HEADING.matchEntire(line)?.groupValues?.get(2) ?: line }
            .map { FOOTNOTE.replace(it, "").trim() }
            .filter { it.isNotEmpty() }
    }

    /** 整段成一章，每行一节，无英文译文。 */
    fun toSefariaText(extract: String, heading: String) = SefariaText(
        heRef = heading,
        chapters = listOf(Chapter(1, section(extract, heading).mapIndexed { i, he -> Verse(i + 1, he, "") })),
    )

    private val HEADING = Regex("^(=+)\\s*(.+?)\\s*=+\\s*$")
    /**
     * Digits right after a Hebrew letter or vowel point are treated as footnote markers.
     */
    private val FOOTNOTE = Regex("(?<=[\\u05D0-\\u05EA\\u05B0-\\u05C7])\\d+")
}
