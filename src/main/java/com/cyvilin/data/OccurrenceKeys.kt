package com.cyvilin.data

import kotlinx.serialization.json.Json

/*
 * The silenced and alerted personal-date occurrences ("id@hebrewYear" keys) are stored as one
 * string, a JSON array, since the settings registry gives them the STRING type.
 */

fun encodeOccurrenceKeys(keys: Set<String>): String = Json.encodeToString(keys.sorted())

/** Null or unreadable text reads as no keys. */
fun decodeOccurrenceKeys(stored: String?): Set<String> =
    stored?.let { runCatching { Json.decodeFromString<List<String>>(it).toSet() }.getOrNull() } ?: emptySet()
