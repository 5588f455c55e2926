/*
 * The made-up library behind TextStandIn: the books under data/texts, the calendar tables of
 * data/calendar.json and the wiki pages of data/wiki.json, and the ref arithmetic of the text API
 * (which held segments a ref names). Answers for texts, links, index, wiki and scroll lines are
 * built here; the calendar's are in Calendars.kt.
 */
package com.cyvilin.stubs

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File

/** One held segment (verse, paragraph, line of an amud, comment) under its full address. */
internal class Seg(val addr: List<Int>, val he: String, val en: String)

/** The addresses a ref names; the end is already padded from the start ("2:4-19" ends at 2:19). */
internal class Span(val from: List<Int>, val to: List<Int>) {
    // "Genesis 2" names every verse of chapter 2, so only as many numbers as the ref gave count.
    fun covers(addr: List<Int>) = cmp(addr.take(from.size), from) >= 0 && cmp(addr.take(to.size), to) <= 0
}

private val AMUD = Regex("""(\d+)([ab]?)""")

private fun cmp(a: List<Int>, b: List<Int>): Int =
    a.zip(b).firstOrNull { it.first != it.second }?.let { it.first.compareTo(it.second) } ?: 0

/** A book of data/texts: numbered "sections" of [he, en] pairs, or a schema tree of "nodes". */
internal class Book(val title: String, json: JsonObject) {
    val he = json.str("he") ?: title
    val talmud = json["talmud"]?.jsonPrimitive?.booleanOrNull == true
    val base = json.str("base")
    val category = json.str("category")
    val collectiveTitle = json["collectiveTitle"] ?: JsonNull
    val nodes = json["nodes"] as? JsonArray
    val segs: List<Seg> = (json["sections"] as? JsonObject).orEmpty().flatMap { (key, list) ->
        val at = key.split(':').mapIndexed { i, p -> number(p, i) ?: error("Bad section $key in $title") }
        list.jsonArray.mapIndexed { i, pair ->
            Seg(at + (i + 1), pair.jsonArray[0].jsonPrimitive.content, pair.jsonArray[1].jsonPrimitive.content)
        }
    }.sortedWith { a, b -> cmp(a.addr, b.addr) }
    val depth = segs.firstOrNull()?.addr?.size ?: 0

    /** A daf side counts as the public API counts it (2a is 3, 2b is 4); a bare daf means side a. */
    fun number(p: String, pos: Int): Int? {
        if (!talmud || pos > 0) return p.toIntOrNull()?.takeIf { it > 0 }
        val m = AMUD.matchEntire(p) ?: return null
        return m.groupValues[1].toInt() * 2 - if (m.groupValues[2] == "b") 0 else 1
    }

    private fun label(n: Int, pos: Int, hebrew: Boolean): String = when {
        talmud && pos == 0 && hebrew -> heNum((n + 1) / 2) + if (n % 2 == 1) " ע״א" else " ע״ב"
        talmud && pos == 0 -> "${(n + 1) / 2}" + if (n % 2 == 1) "a" else "b"
        hebrew -> heNum(n)
        else -> "$n"
    }

    /** "Genesis 2:4-8": the end drops the numbers it shares with the start, as the public API writes. */
    fun ref(from: List<Int>, to: List<Int>, hebrew: Boolean = false): String {
        val a = from.mapIndexed { i, n -> label(n, i, hebrew) }
        val b = to.mapIndexed { i, n -> label(n, i, hebrew) }
        val shared = a.zip(b).takeWhile { it.first == it.second }.size
        return (if (hebrew) he else title) + " " + a.joinToString(":") +
            if (a == b) "" else "-" + b.drop(shared).joinToString(":")
    }
}

/** A weekly parsha: [range] and each aliyah are (chapter, verse, to chapter, to verse). */
internal class Parsha(val en: String, val he: String, val book: String, val range: IntArray, val aliyot: List<IntArray>?)

internal class Library(dir: File) {
    val books: Map<String, Book> = File(dir, "texts").listFiles { f -> f.extension == "json" }.orEmpty().sorted()
        .flatMap { f -> read(f).map { (title, book) -> Book(title, book.jsonObject) } }.associateBy { it.title }
    private val wikiPages = read(File(dir, "wiki.json"))
    private val tables = read(File(dir, "calendar.json"))
    private val heNames = tables.getValue("heNames").jsonObject
    val tractates = tables.getValue("tractates").jsonArray.map { it.jsonArray }
    val haftarot = tables.getValue("haftarot").jsonObject
    val tanyaTitle = tables.str("tanya").orEmpty()
    val combined = tables.getValue("combined").jsonArray.map { p -> p.jsonArray.map { it.jsonPrimitive.int } }
    val parshiyot = tables.getValue("parshiyot").jsonArray.map { it.jsonArray }.map { row ->
        val (en, he, ref) = row.map { it.jsonPrimitive.content }
        val aliyot = tables.getValue("aliyot").jsonObject[en]?.jsonArray?.map { numbers(it.jsonPrimitive.content) }
        Parsha(en, he, ref.substringBeforeLast(' '), numbers(ref.substringAfterLast(' ')), aliyot)
    }

    fun heName(title: String) = books[title]?.he ?: heNames.str(title) ?: title

    /** A ref as the API takes it: spaces or "_" in the title, the numbers after it split by ":" or ".". */
    fun resolve(raw: String): Pair<Book, Span>? {
        val ref = raw.replace('_', ' ').trim()
        val book = books.values
            .filter { ref.length > it.title.length && ref.startsWith(it.title) && ref[it.title.length] in " ." }
            .maxByOrNull { it.title.length } ?: return null
        val ends = ref.substring(book.title.length + 1).trim().replace('.', ':').split('-')
        if (ends.size > 2) return null
        val from = ends[0].split(':').mapIndexed { i, p -> book.number(p.trim(), i) ?: return null }
        val tail = ends.last().split(':')
        val offset = from.size - tail.size
        if (offset < 0 || from.size > book.depth) return null
        val to = from.take(offset) + tail.mapIndexed { i, p -> book.number(p.trim(), offset + i) ?: return null }
        return book to Span(from, to)
    }

    /** The held segments a ref names; a range running past what is held is cut to what is held. */
    fun text(raw: String): JsonObject? {
        leafText(raw)?.let { return it }
        val (book, span) = resolve(raw) ?: return null
        val hit = book.segs.filter { span.covers(it.addr) }
        if (hit.isEmpty()) return null
        val from = hit.first().addr.take(span.from.size)
        val to = hit.last().addr.take(span.to.size)
        val chapters = hit.groupBy { it.addr.dropLast(1) }.values
        // As the public API: one segment is a string, one chapter a flat array, more an array of arrays.
        fun shape(pick: (Seg) -> String): JsonElement = when {
            from == to && from.size == book.depth -> JsonPrimitive(pick(hit[0]))
            chapters.size == 1 -> strings(hit.map(pick))
            else -> JsonArray(chapters.map { c -> strings(c.map(pick)) })
        }
        return buildJsonObject {
            put("ref", book.ref(from, to))
            put("heRef", book.ref(from, to, hebrew = true))
            put("book", book.title)
            put("sections", JsonArray(from.map { JsonPrimitive(it) }))
            put("toSections", JsonArray(to.map { JsonPrimitive(it) }))
            put("text", shape { it.en })
            put("he", shape { it.he })
        }
    }

    /** A schema book's leaf by its comma path, e.g. "Siddur Ashkenaz, Weekday, Maariv, Alenu". */
    private fun leafText(raw: String): JsonObject? {
        val parts = raw.replace('_', ' ').split(',').map { it.trim() }
        val book = books[parts[0]]?.takeIf { it.nodes != null } ?: return null
        var nodes = book.nodes
        val path = parts.drop(1).map { title ->
            val node = nodes?.map { it.jsonObject }?.firstOrNull { it.str("title") == title } ?: return null
            node.also { nodes = it["nodes"] as? JsonArray }
        }
        val pairs = (path.lastOrNull()?.get("text") as? JsonArray)?.map { it.jsonArray } ?: return null
        return buildJsonObject {
            put("ref", (listOf(book.title) + path.map { it.str("title") }).joinToString(", "))
            put("heRef", (listOf(book.he) + path.map { it.str("heTitle") }).joinToString(", "))
            put("book", book.title)
            put("sections", JsonArray(emptyList()))
            put("toSections", JsonArray(emptyList()))
            put("text", JsonArray(pairs.map { it[1] }))
            put("he", JsonArray(pairs.map { it[0] }))
        }
    }

    /** Every held comment on the verses a ref names, one link per comment as the public API lists them. */
    fun links(raw: String): JsonArray? {
        val (book, span) = resolve(raw) ?: return null
        return JsonArray(books.values.filter { it.base == book.title }.flatMap { c ->
            c.segs.filter { span.covers(it.addr.dropLast(1)) }.map { s ->
                buildJsonObject {
                    put("category", c.category)
                    put("collectiveTitle", c.collectiveTitle)
                    put("ref", c.ref(s.addr, s.addr))
                    put("anchorRef", book.ref(s.addr.dropLast(1), s.addr.dropLast(1)))
                }
            }
        })
    }

    /** A held book's titles, a schema book's tree without its texts, a Torah book's parshiyot. */
    fun index(raw: String): JsonObject? {
        val title = raw.replace('_', ' ').trim()
        val book = books[title]
        val parshiyot = parashaNodes(title)
        if (book == null && parshiyot.isEmpty()) return null
        return buildJsonObject {
            put("title", title)
            put("heTitle", heName(title))
            book?.nodes?.let { put("schema", schema(mapOf("title" to title, "heTitle" to heName(title)), it)) }
            if (parshiyot.isNotEmpty()) putJsonObject("alts") { putJsonObject("Parasha") { put("nodes", JsonArray(parshiyot)) } }
        }
    }

    private fun schema(titles: Map<String, String?>, nodes: JsonArray?): JsonObject = JsonObject(
        titles.mapValues { JsonPrimitive(it.value) } + listOfNotNull(nodes?.let { list ->
            "nodes" to JsonArray(list.map { n -> n.jsonObject.let { schema(mapOf("title" to it.str("title"), "heTitle" to it.str("heTitle")), it["nodes"] as? JsonArray) } })
        })
    )

    /** MediaWiki's extracts answer (formatversion=2); "|" asks for several pages at once. */
    fun wiki(titles: String): JsonObject = buildJsonObject {
        putJsonObject("query") {
            putJsonArray("pages") {
                titles.split('|').map { it.replace('_', ' ').trim() }.filter { it.isNotEmpty() }.forEach { title ->
                    addJsonObject {
                        put("ns", 0)
                        put("title", title)
                        val extract = wikiPages.str(title)
                        if (extract != null) put("extract", extract) else put("missing", true)
                    }
                }
            }
        }
    }

    /** One scroll line and the indices (in the book's segs) of the verses of its first and last word. */
    private class ScrollLine(val text: String, val first: Int, val last: Int, val petucha: Boolean)

    /**
     * The lines of a made-up scroll column that hold any verse the ref names: the book's held words
     * without points or marks, filled to [WIDTH] letters a line, each chapter ending in an open line
     * (petucha), a new page every [PAGE] lines counted from the book's start.
     */
    fun scrollLines(raw: String): JsonObject? {
        val (book, span) = resolve(raw) ?: return null
        if (parshiyot.none { it.book == book.title }) return null
        val lines = mutableListOf<ScrollLine>()
        val words = mutableListOf<String>()
        var first = 0
        var last = 0
        fun flush(petucha: Boolean) {
            if (words.isNotEmpty()) lines += ScrollLine(words.joinToString(" "), first, last, petucha)
            words.clear()
        }
        book.segs.forEachIndexed { i, s ->
            s.he.replace(MARKS, "").split(' ').filter { it.isNotBlank() }.forEach { w ->
                if (words.sumOf { it.length + 1 } + w.length > WIDTH) flush(false)
                if (words.isEmpty()) first = i
                words += w
                last = i
            }
            if (book.segs.getOrNull(i + 1)?.addr?.first() != s.addr.first()) flush(true)
        }
        val named = book.segs.indices.filter { span.covers(book.segs[it].addr) }.toSet()
        val shown = lines.withIndex().filter { (_, l) -> (l.first..l.last).any { it in named } }
        if (shown.isEmpty()) return null
        return buildJsonObject {
            putJsonArray("lines") {
                shown.forEach { (n, l) ->
                    addJsonObject {
                        put("text", l.text)
                        put("firstLineOfPage", n % PAGE == 0)
                        put("isPetucha", l.petucha)
                    }
                }
            }
        }
    }

    private companion object {
        const val WIDTH = 30
        const val PAGE = 8
        val MARKS = Regex("[\u0591-\u05C7]")

        fun read(f: File) = Json.parseToJsonElement(f.readText()).jsonObject
    }
}

/** "1:1-6:8" or "31:1-30" as (chapter, verse, to chapter, to verse). */
internal fun numbers(range: String): IntArray {
    val (a, b) = range.split('-').map { end -> end.split(':').map(String::toInt) }
    return intArrayOf(a[0], a[1], if (b.size == 2) b[0] else a[0], b.last())
}

/** The public API's short form: "Genesis 2:4-19", "Genesis 1:1-2:3". */
internal fun format(book: String, r: IntArray): String = "$book ${r[0]}:${r[1]}" + when {
    r[0] == r[2] && r[1] == r[3] -> ""
    r[0] == r[2] -> "-${r[3]}"
    else -> "-${r[2]}:${r[3]}"
}

internal fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

private fun strings(list: List<String>) = JsonArray(list.map { JsonPrimitive(it) })

private val hebrewNumbers = HebrewDateFormatter().apply { setUseGershGershayim(true) }

internal fun heNum(n: Int): String = hebrewNumbers.formatHebrewNumber(n)

/** Every number in [s] as a Hebrew numeral: "1:1-6:8" gives "א׳:א׳-ו׳:ח׳". */
internal fun heNums(s: String): String = Regex("""\d+""").replace(s) { heNum(it.value.toInt()) }
