/*
 * The calendar answers of TextStandIn: a date's calendar items (weekly parsha, haftarah, Daf Yomi,
 * Tanya Yomi) in the public API's shape, and the parshiyot of a Torah book for its index. The
 * parsha and the daf are computed with KosherJava; names and ranges come from data/calendar.json.
 */
package com.cyvilin.stubs

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.hebrewcalendar.YomiCalculator
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

internal fun Library.calendar(date: LocalDate, israel: Boolean): JsonObject {
    val parsha = parshaFor(date, israel)
    val haftarah = (haftarot[parsha.en] ?: haftarot.getValue("other")).jsonPrimitive.content
        .let { format(it.substringBeforeLast(' '), numbers(it.substringAfterLast(' '))) }
    return buildJsonObject {
        put("date", date.toString())
        putJsonArray("calendar_items") {
            val whole = format(parsha.book, parsha.range)
            add(item("Parashat Hashavua", "פרשת השבוע", whole, parsha.en, parsha.he, hebrewRef(whole)) {
                putJsonObject("extraDetails") { put("aliyot", aliyotOf(parsha)) }
            })
            add(item("Haftarah", "הפטרה", haftarah))
            dafYomi(date)?.let { add(it) }
            tanyaYomi(date)?.let { add(it) }
        }
    }
}

/** The Parasha alt of a Torah book's index: each parsha's whole range and its seven aliyot. */
internal fun Library.parashaNodes(book: String): List<JsonObject> = parshiyot.filter { it.book == book }.map { p ->
    buildJsonObject {
        put("title", p.en)
        put("heTitle", p.he)
        put("wholeRef", format(p.book, p.range))
        put("refs", aliyotOf(p))
    }
}

/**
 * The parsha read on the Shabbat on or after [date]. A Shabbat that reads a festival portion
 * instead (KosherJava gives NONE) passes the question to the next Shabbat.
 */
private fun Library.parshaFor(date: LocalDate, israel: Boolean): Parsha {
    var shabbat = date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
    while (true) {
        val n = JewishCalendar(shabbat).apply { inIsrael = israel }.parshah.ordinal
        if (n in 1..parshiyot.size) return parshiyot[n - 1]
        // KosherJava's joined parshiyot follow the 54 single ones, in the order of "combined".
        combined.getOrNull(n - parshiyot.size - 1)?.let { (a, b) -> return joined(parshiyot[a - 1], parshiyot[b - 1]) }
        shabbat = shabbat.plusWeeks(1)
    }
}

private fun joined(a: Parsha, b: Parsha) =
    Parsha("${a.en}-${b.en}", "${a.he}-${b.he}", a.book, intArrayOf(a.range[0], a.range[1], b.range[2], b.range[3]), null)

/**
 * Real aliyot are held for Genesis only; elsewhere seven near-equal parts of the range, counting
 * 30 verses a chapter, stand in for them.
 */
private fun aliyotOf(p: Parsha): JsonArray {
    val parts = p.aliyot ?: run {
        fun position(chapter: Int, verse: Int) = (chapter - 1) * 30 + minOf(verse, 30)
        fun at(position: Int) = listOf((position - 1) / 30 + 1, (position - 1) % 30 + 1)
        val start = position(p.range[0], p.range[1])
        val count = position(p.range[2], p.range[3]) - start + 1
        (0 until 7).map { i ->
            val end = if (i == 6) listOf(p.range[2], p.range[3]) else at(start + count * (i + 1) / 7 - 1)
            (at(start + count * i / 7) + end).toIntArray()
        }
    }
    return JsonArray(parts.map { JsonPrimitive(format(p.book, it)) })
}

/**
 * The day's daf from KosherJava's cycle, as "Berakhot 2" (both amudim). Shekalim, Kinnim and
 * Middot have no Bavli pages in the cycle: their day gets its share of the Yerushalmi halakhot or
 * the Mishnah chapters, the ref forms DafSequence.indicesFor accepts.
 */
private fun Library.dafYomi(date: LocalDate): JsonObject? {
    // KosherJava throws for dates before the first cycle (1923).
    val daf = runCatching { YomiCalculator.getDafYomiBavli(JewishCalendar(date)) }.getOrNull() ?: return null
    val row = tractates[daf.masechtaNumber]
    val (en, he) = row.take(2).map { it.jsonPrimitive.content }
    if (row.size == 2) return "$he ${heNum(daf.daf)}".let { item("Daf Yomi", "דף יומי", "$en ${daf.daf}", "$en ${daf.daf}", it, it) }
    val (firstDaf, lastDaf) = row.subList(2, 4).map { it.jsonPrimitive.int }
    val units = row[4].jsonArray.map { it.jsonPrimitive.int }
    val days = lastDaf - firstDaf + 1
    val day = (daf.daf - firstDaf).coerceIn(0, days - 1)
    val from = day * units.sum() / days
    val to = maxOf(from, (day + 1) * units.sum() / days - 1)
    // A flat halakha index as (chapter, halakha).
    fun at(index: Int): List<Int> {
        var rest = index
        units.forEachIndexed { chapter, n ->
            if (rest < n) return listOf(chapter + 1, rest + 1)
            rest -= n
        }
        error("Halakha $index beyond $en")
    }
    val (c1, h1) = at(from)
    val (c2, h2) = at(to)
    val prefix = row[5].jsonPrimitive.content
    val tail = when {
        prefix != "Mishnah" -> format("", intArrayOf(c1, h1, c2, h2)).trim()
        c1 == c2 -> "$c1"
        else -> "$c1-$c2"
    }
    return "$he ${heNums(tail)}".let { item("Daf Yomi", "דף יומי", "$prefix $en $tail", "$en $tail", it, it) }
}

/**
 * A made-up Tanya Yomi: one held paragraph a day, cycling through what data/texts holds, so a
 * day's ref and the next day's make an ascending span (TanyaSpan.spanRef) except where it wraps.
 */
private fun Library.tanyaYomi(date: LocalDate): JsonObject? {
    val book = books[tanyaTitle]?.takeIf { it.segs.isNotEmpty() } ?: return null
    val seg = book.segs[Math.floorMod(date.toEpochDay(), book.segs.size.toLong()).toInt()]
    val ref = book.ref(seg.addr, seg.addr)
    return item("Tanya Yomi", "תניא יומי", ref, ref.substringAfterLast("; "),
        book.ref(seg.addr, seg.addr, hebrew = true).substringAfterLast("; "))
}

/** One calendar item; url is the ref's dotted form ("Genesis.1.1-6.8", "II_Kings.4.1-37"). */
private fun Library.item(
    titleEn: String,
    titleHe: String,
    ref: String,
    showEn: String = ref,
    showHe: String = hebrewRef(ref),
    heRef: String = hebrewRef(ref),
    more: JsonObjectBuilder.() -> Unit = {},
) = buildJsonObject {
    putJsonObject("title") { put("en", titleEn); put("he", titleHe) }
    putJsonObject("displayValue") { put("en", showEn); put("he", showHe) }
    put("url", ref.substringBeforeLast(' ').replace(' ', '_') + "." + ref.substringAfterLast(' ').replace(':', '.'))
    put("ref", ref)
    put("heRef", heRef)
    more()
}

private fun Library.hebrewRef(ref: String) = heName(ref.substringBeforeLast(' ')) + " " + heNums(ref.substringAfterLast(' '))
