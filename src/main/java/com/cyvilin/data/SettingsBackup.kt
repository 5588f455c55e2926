package com.cyvilin.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/**
 * Serializes the app's settings to a small, human-readable JSON document.
 *
 * Format:
 *   { "app": "com.cyvilin", "version": 1,
 *     "settings": { "<key>": { "t": "bool", "v": true }, ... } }
 *
 * t is one of bool/int/long/float/double/string/stringset, so each value is read back as its
 * original type.
 */
object SettingsBackup {

    private const val APP = "com.cyvilin"

    fun toJson(values: Map<String, Any>, parts: List<String>? = null): String {
        val root = buildJsonObject {
            put("app", APP)
            put("version", 1)
            // Which parts this backup holds; null = the whole config.
            // fromJson ignores it; partsOf reads it.
            if (parts != null) {
                // Part names are stored as a plain string array, in the order given.
                put("parts", JsonArray(parts.map { JsonPrimitive(it) }))
            }
            put("settings", buildJsonObject {
                values.forEach { (key, value) ->
                    put(key, buildJsonObject {
                        // JSON numbers carry no width, so "t" is what lets Int/Long and
                        // Float/Double come back as the same type.
                        when (value) {
                            is Boolean -> {
                                put("t", "bool"); put("v", value)
                            }
                            is Int -> {
                                put("t", "int"); put("v", value)
                            }
                            is Long -> {
                                put("t", "long"); put("v", value)
                            }
                            is Float -> {
                                put("t", "float"); put("v", value)
                            }
                            is Double -> {
                                put("t", "double"); put("v", value)
                            }
                            is String -> {
                                put("t", "string"); put("v", value)
                            }
                            is Set<*> -> {
                                put("t", "stringset")
                                // Elements must be strings; any other element, or null, fails the
                                // cast with ClassCastException rather than
                                // IllegalArgumentException.
                                put("v", JsonArray(value.map { JsonPrimitive(it as String) }))
                            }
                            else -> throw IllegalArgumentException("unsupported setting type: $key")
                        }
                    })
                }
            })
        }
        return root.toString()
    }

    /**
     * What a restore should leave in the store: the IMPORTED values plus, for every part whose
     * marker key is absent from the import, that part's keys taken from the EXISTING values.
     */
    fun restoredValues(
        existing: Map<String, Any>,
        imported: Map<String, Any>
    ): Map<String, Any> {
        // Marker keys missing from the import name the parts the backup leaves out; those parts'
        // keys are kept from the existing store. Example: an import without "shul_times" keeps the
        // current "shul_times" value.
        val keptFromExisting = KEPT_IF_MISSING
            .filter { (markerKey, _) -> markerKey !in imported }
            .values
            .flatten()
            .toSet()
        val preserved = existing.filterKeys { it in keptFromExisting }
        // On a key present in both maps, the existing value wins. Any key outside a kept part that
        // is missing from the import is dropped.
        return imported + preserved
    }

    /** The parts recorded in an exported file, or null for a whole-config export. */
    fun partsOf(json: String): List<String>? {
        val root = Json.parseToJsonElement(json).jsonObject
        // A missing "parts" entry, or one that isn't an array, means a whole-config export.
        val parts = root["parts"] as? JsonArray ?: return null
        return parts.map { it.jsonPrimitive.content }
    }

    /** Parses a backup back to its key→value map. Throws IllegalArgumentException on a file that
     *  isn't one of ours or carries an unknown setting type. */
    fun fromJson(json: String): Map<String, Any> {
        val root = Json.parseToJsonElement(json).jsonObject
        // Only the "app" marker is checked; "version" is not read.
        require((root["app"] as? JsonPrimitive)?.content == APP) { "not a Hebrew Calendar settings file" }
        val out = mutableMapOf<String, Any>()
        // A missing "settings" object, or an entry without "t" or "v", fails with
        // NullPointerException, not IllegalArgumentException.
        root["settings"]!!.jsonObject.forEach { (key, entry) ->
            val obj = entry.jsonObject
            val v = obj["v"]!!
            out[key] = when (val t = obj["t"]!!.jsonPrimitive.content) {
                "bool" -> v.jsonPrimitive.boolean
                "int" -> v.jsonPrimitive.int
                "long" -> v.jsonPrimitive.long
                "float" -> v.jsonPrimitive.float
                "double" -> v.jsonPrimitive.double
                "string" -> v.jsonPrimitive.content
                "stringset" -> v.jsonArray.map { it.jsonPrimitive.content }.toSet()
                else -> throw IllegalArgumentException("unknown setting type: $t")
            }
        }
        return out
    }

    /** Marker key of a backup part -> the prefs that belong to that part. */
    private val KEPT_IF_MISSING = mapOf(
        "personal_dates" to listOf("personal_dates", "personal_silenced", "personal_alerted"),
        "shul_times"     to listOf("shul_times"),
    )
}
