package com.cyvilin.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Extracts the Parashat Hashavua entry from a Sefaria calendar response.
 * The ref is the item's url if present, else ref with spaces→"." and colons→".".
 *
 * As a spin-off of the same calendar response, it also surfaces the weekly
 * haftarah(s), Daf Yomi and Tanya Yomi — never required, degrades to
 * empty. [parseDay] still returns these readings when there is no
 * "Parashat Hashavua" item.
 */
object ParshaCalendarsParser {
    fun parse(json: String): ParshaRef? = parseDay(json, requireParsha = true)

    /** Like [parse] but doesn't require the parsha item; returns null only when there are no calendar items. */
    fun parseDay(json: String): ParshaRef? = parseDay(json, requireParsha = false)

    private fun parseDay(json: String, requireParsha: Boolean): ParshaRef? {
        // A root that isn't an object gives null, but text that isn't JSON at all makes
        // parseToJsonElement throw.
        val root = Json.parseToJsonElement(json) as? JsonObject ?: return null
        // An empty calendar_items array still yields a ParshaRef with every field empty.
        val items = root["calendar_items"] as? JsonArray ?: return null
        val objs = items.filterIsInstance<JsonObject>()
        // Only the first item with this exact English title is used.
        val item = objs.firstOrNull { obj ->
            ((obj["title"] as? JsonObject)?.get("en") as? JsonPrimitive)?.content == "Parashat Hashavua"
        }
        if (item == null && requireParsha) return null
        val extra = item?.get("extraDetails") as? JsonObject

        val url = (item?.get("url") as? JsonPrimitive)?.content
        val ref = (item?.get("ref") as? JsonPrimitive)?.content
        if (ref == null && requireParsha) return null
        // The url wins; otherwise the ref is slugged, e.g. "Genesis 1:1-6:8" → "Genesis.1.1-6.8".
        // Empty only in day mode without a parsha item.
        val sefariaRef = url ?: ref?.replace(" ", ".")?.replace(":", ".") ?: ""

        val display = item?.get("displayValue") as? JsonObject
        // Haftarot take every item whose English title starts with "Haftarah", in response order.
        return ParshaRef(
            sefariaRef = sefariaRef,
            heRef = (item?.get("heRef") as? JsonPrimitive)?.content ?: "",
            nameEn = (display?.get("en") as? JsonPrimitive)?.content ?: "",
            nameHe = (display?.get("he") as? JsonPrimitive)?.content ?: "",
            aliyot = (extra?.get("aliyot") as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.content }
                ?: emptyList(),
            haftarot = objs
                .filter { stringAt(it["title"] as? JsonObject, "en")?.startsWith("Haftarah") == true }
                .mapNotNull(::readingOf),
            dafItems = objs
                .filter { stringAt(it["title"] as? JsonObject, "en") == "Daf Yomi" }
                .mapNotNull(::readingOf),
            tanyaRef = stringAt(objs.firstOrNull {
                // Only the first Tanya Yomi item feeds the ref and both labels.
                stringAt(it["title"] as? JsonObject, "en") == "Tanya Yomi"
            }, "ref") ?: "",
            tanyaLabel = stringAt(objs.firstOrNull {
                stringAt(it["title"] as? JsonObject, "en") == "Tanya Yomi"
            }?.get("displayValue") as? JsonObject, "en") ?: "",
            tanyaLabelHe = stringAt(objs.firstOrNull {
                stringAt(it["title"] as? JsonObject, "en") == "Tanya Yomi"
            }?.get("displayValue") as? JsonObject, "he") ?: "",
        )
    }

    /** Ref + display labels for a calendar item; null when it has no ref. */
    private fun readingOf(item: JsonObject): Reading? {
        // Items without a string ref are dropped, and missing labels fall back to the raw ref.
        val ref = stringAt(item, "ref") ?: return null
        val display = item["displayValue"] as? JsonObject
        return Reading(
            ref = ref,
            dottedRef = stringAt(item, "url") ?: ref.replace(" ", ".").replace(":", "."),
            nameEn = stringAt(display, "en") ?: ref,
            nameHe = stringAt(display, "he") ?: ref,
        )
    }

    /**
     * A missing key, a JSON null or a non-primitive value all give null.
     */
    private fun stringAt(obj: JsonObject?, key: String): String? =
        (obj?.get(key) as? JsonPrimitive)?.contentOrNull
}
