package com.cyvilin.data

import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Move your setup to another device. The user picks the parts they want, and the app
 * turns them into one compact code (Base45 text with the "HC1:" prefix) or a settings file.
 *
 * The code is only a transport: the values are the same flat prefs that
 * "Settings Backup" reads and writes ([SettingsBackup]).
 */
object SettingsShare {
    const val PREFIX = "HC1:"

    const val QR_LIMIT = 1250

    /**
     * Preset deflate dictionary used by [deflate] and [inflate]. Changing it breaks every
     * code already made.
     */
    const val DICTIONARY =
        "true,false,{\"g\":\"sh\",\"d\":{\"language\":\"HEBREW\",\"ENGLISH\",\"location\":\"ISRAEL\",\"DIASPORA\",\"show_parsha\":\"show_parsha_weekdays\":\"show_omer\":\"show_gregorian\":\"show_zmanim\":\"zmanim_time_format\":\"TWELVE_HOUR\",\"TWENTY_FOUR_HOUR\",\"zmanim_location_source\":\"GPS\",\"MANUAL\",\"zmanim_manual_city\":\"zmanim_manual_lat\":\"zmanim_manual_lng\":\"selected_zmanim\":[\"alot_hashachar\",\"misheyakir\",\"hanetz\",\"sof_zman_shema_gra\",\"sof_zman_shema_mga\",\"sof_zman_tefilla_gra\",\"sof_zman_tefilla_mga\",\"chatzot\",\"mincha_gedola\",\"mincha_ketana\",\"plag_hamincha\",\"shkiah\",\"tzet_hakochavim\",\"tzet_rabbeinu_tam\",\"candle_lighting\",\"havdalah\",\"havdalah_rt\"],\"reader_text_size\":\"show_tehillim_button\":\"show_parsha_button\":\"chitas_button_on\":\"learning_picks\":\"TEHILIM\",\"PORTION\",\"HAFTARAH\",\"TANYA\",\"DAF\",\"show_elul_tehillim\":\"prefetch_network\":\"OFF\",\"WIFI\",\"ANY\",\"prefetch_tehillim_days\":\"prefetch_parsha_weeks\":\"widget_opacity\":\"reader_opacity\":\"opacity_linked\":\"candle_lighting_offset\":\"havdalah_opinion\":\"STANDARD_8_5\",\"MINUTES_42\",\"MINUTES_50\",\"MINUTES_72_RT\",\"show_shabbat_banner\":\"show_celestial_arc\":\"nusach\":\"ASHKENAZ\",\"SEFARD\",\"EDOT_HAMIZRACH\",\"CHABAD\",\"prayer_buttons_off\":[\"birchot_hashachar\",\"shacharit\",\"mincha\",\"candle_lighting\",\"havdalah\",\"kiddush\",\"arvit\",\"shema_al_hamita\"],\"prayer_buttons_on\":\"siddur_sections_off\":[\"siddur_kiddush\",\"siddur_birkat_hamazon\",\"siddur_after_blessings\",\"siddur_tefilat_haderech\",\"siddur_sheva_brachot\"],\"shul_times\":\"[{\\\"id\\\":\\\"\\\",\\\"label\\\":\\\"\\\",\\\"day\\\":\\\"EVE\\\",\\\"DAY\\\",\\\"time\\\":\\\"anchor\\\":\\\"SUNSET\\\",\\\"CANDLE_LIGHTING\\\",\\\"HAVDALAH\\\",\\\"SUNRISE\\\",\\\"minutes\\\":\\\"lesson\\\":true}]\"}}"

    enum class Type { BOOL, INT, LONG, FLOAT, DOUBLE, STRING, SET }
    /**
     * A null part means the key stays on this device and is never shared.
     */
    private data class Spec(val part: SharePart?, val type: Type)

    /**
     * Every known preference with its part (null for device-local ones that are never
     * shared) and its value type.
     */
    private val REGISTRY: Map<String, Spec> = mapOf(
        "language" to Spec(SharePart.SETTINGS, Type.STRING),
        "location" to Spec(SharePart.SETTINGS, Type.STRING),
        "show_parsha" to Spec(SharePart.SETTINGS, Type.BOOL),
        "show_parsha_weekdays" to Spec(SharePart.SETTINGS, Type.BOOL),
        "show_omer" to Spec(SharePart.SETTINGS, Type.BOOL),
        "show_gregorian" to Spec(SharePart.SETTINGS, Type.BOOL),
        "show_zmanim" to Spec(SharePart.SETTINGS, Type.BOOL),
        "zmanim_time_format" to Spec(SharePart.SETTINGS, Type.STRING),
        "zmanim_location_source" to Spec(SharePart.CITY, Type.STRING),
        "zmanim_manual_city" to Spec(SharePart.CITY, Type.STRING),
        "zmanim_manual_lat" to Spec(SharePart.CITY, Type.DOUBLE),
        "zmanim_manual_lng" to Spec(SharePart.CITY, Type.DOUBLE),
        "selected_zmanim" to Spec(SharePart.SETTINGS, Type.SET),
        "reader_text_size" to Spec(SharePart.SETTINGS, Type.FLOAT),
        "show_tehillim_button" to Spec(SharePart.SETTINGS, Type.BOOL),
        "show_parsha_button" to Spec(SharePart.SETTINGS, Type.BOOL),
        "chitas_button_on" to Spec(SharePart.SETTINGS, Type.BOOL),
        "learning_picks" to Spec(SharePart.SETTINGS, Type.STRING),
        "show_elul_tehillim" to Spec(SharePart.SETTINGS, Type.BOOL),
        "prefetch_network" to Spec(SharePart.SETTINGS, Type.STRING),
        "prefetch_tehillim_days" to Spec(SharePart.SETTINGS, Type.INT),
        "prefetch_parsha_weeks" to Spec(SharePart.SETTINGS, Type.INT),
        "widget_opacity" to Spec(SharePart.SETTINGS, Type.INT),
        "reader_opacity" to Spec(SharePart.SETTINGS, Type.INT),
        "opacity_linked" to Spec(SharePart.SETTINGS, Type.BOOL),
        "candle_lighting_offset" to Spec(SharePart.SETTINGS, Type.INT),
        "havdalah_opinion" to Spec(SharePart.SETTINGS, Type.STRING),
        "show_shabbat_banner" to Spec(SharePart.SETTINGS, Type.BOOL),
        "show_celestial_arc" to Spec(SharePart.SETTINGS, Type.BOOL),
        // Device-local: never shared.
        "setup_done" to Spec(null, Type.BOOL),
        "nusach" to Spec(SharePart.SETTINGS, Type.STRING),
        "prayer_buttons_off" to Spec(SharePart.SETTINGS, Type.SET),
        "prayer_buttons_on" to Spec(SharePart.SETTINGS, Type.BOOL),
        "siddur_sections_off" to Spec(SharePart.SETTINGS, Type.SET),
        "personal_dates" to Spec(SharePart.PERSONAL, Type.STRING),
        // Device-local personal day flags: never shared.
        "personal_silenced" to Spec(null, Type.STRING),
        "personal_alerted" to Spec(null, Type.STRING),
        "shul_times" to Spec(SharePart.SHUL, Type.STRING)
    )

    /** Every registered preference name. */
    val KNOWN_NAMES: Set<String> get() = REGISTRY.keys
    /** null for unknown or device-local keys, else its part. */
    fun partOf(name: String): SharePart? = REGISTRY[name]?.part

    /**
     * Unknown and device-local keys have no part, so they are never selected.
     */
    fun select(all: Map<String, Any>, parts: Set<SharePart>): Shared =
        Shared(parts, all.filterKeys { partOf(it) in parts })

    /** Code: "HC1:" + Base45 of the deflated {"g": part codes, "d": values} JSON.
     *  Refuses personal dates: they are shared by file only ([toFile]). */
    fun toCode(shared: Shared): String {
        // Throws IllegalArgumentException; when PERSONAL is chosen, the caller has to drop it or
        // use toFile.
        require(SharePart.PERSONAL !in shared.parts) { "personal dates are shared by file only" }
        val dict = buildJsonObject {
            // Sorting keys, parts and set items means equal settings always give the same code.
            for ((key, value) in shared.values.toSortedMap()) {
                put(key, jsonOf(value))
            }
        }
        val env = buildJsonObject {
            put("g", shared.parts.sortedBy { it.ordinal }.map { it.code }.joinToString(""))
            put("d", dict)
        }
        return PREFIX + Base45.encode(deflate(env.toString().toByteArray(Charsets.UTF_8)))
    }

    fun fromCode(code: String): Shared {
        val s = code.trim()
        // Trimming lets surrounding whitespace and newlines through.
        require(s.startsWith(PREFIX)) { "not a Hebrew Calendar code (or made by a newer version: update the app)" }
        val raw = inflate(Base45.decode(s.removePrefix(PREFIX)))
        val env = Json.parseToJsonElement(raw.toString(Charsets.UTF_8)).jsonObject
        // Chars of "g" that match no part code are skipped, so an unknown part does not fail the
        // import. Device-local keys have a null part and never pass the final filter.
        val parts = ((env["g"] as? JsonPrimitive)?.content.orEmpty())
            .mapNotNull { ch -> SharePart.entries.firstOrNull { it.code == ch } }.toSet()
        // Unregistered names and values that fail coerce are dropped one by one. A missing or
        // non-object "d" gives no values.
        val dict = (env["d"] as? JsonObject)?.mapNotNull { (name, element) ->
            coerce(name, element)?.let { name to it }
        }?.toMap().orEmpty()
        // Only keys of a part the code ADVERTISES are accepted (no smuggling).
        return Shared(parts, dict.filterKeys { partOf(it) in parts })
    }

    /**
     * Text without an "HC<digit>:" marker is read as a settings file. A marker other than
     * [PREFIX] is refused. Otherwise the code runs from the marker up to the first char
     * outside the Base45 alphabet; on failure up to two trailing chars are dropped and
     * retried, and the first error is rethrown if none decodes.
     */
    fun parse(text: String): Shared {
        // The marker is searched for anywhere, so a code pasted inside other text is still found.
        // Only the first marker counts.
        val m = Regex("HC\\d:").find(text)
        if (m == null) return fromFile(text)
        // Any other digit, such as "HC2:", is refused rather than read as a file.
        if (m.value != PREFIX) {
            throw IllegalArgumentException("made by a newer version: update the app")
        }
        // Cut at the first char outside the Base45 alphabet (pasted chats, invisible marks).
        var b45 = text.substring(m.range.first)
        // The Base45 alphabet includes space and punctuation such as '.', ':' and '%', so the
        // "HC1:" marker itself passes this check, and a trailing dot or word from chat text can
        // survive the cut.
        for (idx in b45.indices) {
            if (!Base45.isAlphabet(b45[idx])) {
                b45 = b45.substring(0, idx)
                break
            }
        }
        var firstError: IllegalArgumentException? = null
        // Steps 0, 1 and 2 retry with that many trailing chars removed, for such leftovers. JSON
        // parse errors (SerializationException) and the require checks are
        // IllegalArgumentException, so they all land in this catch.
        for (step in 0 until 3) {
            try { return fromCode(b45.dropLast(step)) }
            catch (e: IllegalArgumentException) { if (firstError == null) firstError = e }
        }
        // This is non-null because every pass either returned or recorded an error. The step-0
        // error is rethrown because it describes the uncut text.
        throw firstError!!
    }

    /**
     * The file format for personal dates and the fallback when a code won't fit:
     * settings-backup JSON with the list of shared parts (see [SettingsBackup]).
     */
    fun toFile(shared: Shared): String =
        SettingsBackup.toJson(shared.values, shared.parts.map { it.fileName })

    /**
     * Reads a settings file: keeps registered keys of the right type. The parts come from
     * the file's part list, or without one are guessed from the keys present.
     */
    fun fromFile(json: String): Shared {
        val values = SettingsBackup.fromJson(json).filter { (key, value) ->
            val spec = REGISTRY[key]
            spec != null && fits(spec.type, value)
        }
        val parts = SettingsBackup.partsOf(json)
            ?.mapNotNull { name -> SharePart.entries.firstOrNull { it.fileName == name } }
            ?.toSet()
            ?: buildSet {
                add(SharePart.SETTINGS)
                if ("shul_times" in values) add(SharePart.SHUL)
                if ("zmanim_manual_lat" in values) add(SharePart.CITY)
                if ("personal_dates" in values) add(SharePart.PERSONAL)
            }
        // Unlike fromCode, a file may carry PERSONAL.
        return Shared(parts, values.filterKeys { partOf(it) in parts })
    }

    /** What importing the chosen parts of [shared] sets and resets on this device. */
    fun changes(
        existing: Map<String, Any?>,
        shared: Shared,
        chosen: Set<SharePart>,
        mode: PersonalMode
    ): ShareChanges {
        val apply = LinkedHashMap<String, Any>()
        val reset = LinkedHashSet<String>()
        // Chosen parts missing from the share are ignored, and so are shared parts that were not
        // chosen.
        for (part in chosen intersect shared.parts) {
            val fragment = shared.values.filterKeys { partOf(it) == part }
            if (part == SharePart.PERSONAL) {
                // Replace, or merge the received dates into the existing ones.
                val merged = fragment["personal_dates"] as? String ?: continue
                apply["personal_dates"] = if (mode == PersonalMode.REPLACE) merged
                    else mergePersonal(existing["personal_dates"] as? String, merged)
                continue
            }
            val keys = REGISTRY.filterValues { it.part == part }.keys
            // Keys of this part that the share lacks but this device has are reset.
            keys.filterTo(reset) { it !in fragment && it in existing }
            apply.putAll(fragment)
        }
        return ShareChanges(apply, reset)
    }

    /** Adds their personal dates whose ids are not already in mine. */
    fun mergePersonal(mine: String?, theirs: String): String {
        val extra = PersonalDates.decode(theirs)
        // When edit yields null, their string is applied unchanged.
        return PersonalDates.edit(mine) { cur ->
            val seen = cur.map { it.id }.toSet()
            // On an id clash my entry wins and theirs is dropped.
            cur + extra.filter { it.id !in seen }
        } ?: theirs
    }

    private fun jsonOf(v: Any?): JsonElement = when (v) {
        is Boolean -> JsonPrimitive(v)
        is Int -> JsonPrimitive(v)
        is Long -> JsonPrimitive(v)
        is Float -> JsonPrimitive(v)
        is Double -> JsonPrimitive(v)
        is String -> JsonPrimitive(v)
        is Set<*> -> JsonArray(v.map { JsonPrimitive(it as String) }.sortedBy { it.content })
        else -> throw IllegalArgumentException("unsupported setting type")
    }

    /** Strict: a mistyped / oversized element drops THE WHOLE ENTRY (never a silent default). */
    private fun coerce(name: String, e: JsonElement): Any? {
        val spec = REGISTRY[name] ?: return null
        val p = e as? JsonPrimitive
        // The *OrNull helpers parse the primitive's content. 3000000000 gives null for INT, so
        // that entry is dropped, while a quoted "5" still passes as INT. Only STRING demands a
        // real JSON string.
        return when (spec.type) {
            Type.BOOL -> p?.booleanOrNull
            Type.INT -> p?.intOrNull
            Type.LONG -> p?.longOrNull
            Type.FLOAT -> p?.floatOrNull
            Type.DOUBLE -> p?.doubleOrNull
            Type.STRING -> if (p != null && p.isString) p.content else null
            Type.SET -> {
                val a = e as? JsonArray ?: return null
                // One non-string element rejects the whole set. Duplicates collapse in toSet, and
                // an empty array gives an empty set.
                if (!a.all { it is JsonPrimitive && it.isString }) return null
                a.map { (it as JsonPrimitive).content }.toSet()
            }
        }
    }

    private fun fits(type: Type, v: Any?): Boolean = when (type) {
        Type.BOOL -> v is Boolean
        // This checks the exact runtime class: an Int under a LONG key, or a Double under a FLOAT
        // key, is dropped.
        Type.INT -> v is Int
        Type.LONG -> v is Long
        Type.FLOAT -> v is Float
        Type.DOUBLE -> v is Double
        Type.STRING -> v is String
        Type.SET -> v is Set<*>
    }

    private fun deflate(data: ByteArray): ByteArray {
        // Raw deflate (nowrap) with the preset dictionary.
        val d = Deflater(Deflater.BEST_COMPRESSION, true).apply {
            // Deflate treats the dictionary as text that precedes the input, so JSON fragments
            // found in it encode as short back-references.
            setDictionary(DICTIONARY.toByteArray(Charsets.UTF_8))
            setInput(data)
            finish()
        }
        val out = ByteArrayOutputStream()
        val buf = ByteArray(512)
        while (!d.finished()) out.write(buf, 0, d.deflate(buf))
        d.end()
        return out.toByteArray()
    }

    // Upper bound for inflated output, so a foreign code cannot exhaust the heap.
    private const val MAX_JSON = 65_536

    private fun inflate(data: ByteArray): ByteArray {
        // Raw inflate never asks for the dictionary, so it must be set here, before any input is
        // read, with exactly the bytes deflate used. Any other dictionary decodes garbage or
        // fails.
        val i = Inflater(true).apply { setDictionary(DICTIONARY.toByteArray(Charsets.UTF_8)); setInput(data) }
        val out = ByteArrayOutputStream()
        val buf = ByteArray(512)
        try {
            while (!i.finished()) {
                val n = i.inflate(buf)
                if (n == 0) {
                    // No more output possible: stop and let the end check below decide.
                    if (i.needsInput() || i.needsDictionary()) break
                }
                out.write(buf, 0, n)
                // Checked after each write of at most 512 bytes, so no more than MAX_JSON + 511
                // bytes are ever buffered.
                if (out.size() > MAX_JSON) throw IllegalArgumentException("code too large")
            }
        } catch (e: DataFormatException) {
            // Callers handle IllegalArgumentException for untrusted input.
            throw IllegalArgumentException("damaged code", e)
        } finally {
            // Always release the native decoder, also on failure.
            i.end()
        }
        // A cut stream with no output surfaces as "damaged code".
        require(i.finished() || out.size() > 0) { "damaged code" }
        return out.toByteArray()
    }
}
