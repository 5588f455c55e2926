package com.cyvilin.data

import kotlinx.serialization.json.Json

/** The stored form of the personal dates: one JSON array under "personal_dates". */
object PersonalDates {
    private val json = Json { ignoreUnknownKeys = true }

    /** Null or unreadable text reads as no dates. */
    fun decode(stored: String?): List<PersonalDate> = stored?.let(::parse) ?: emptyList()

    /**
     * The stored list after [transform], encoded; null when [stored] can't be read, so that an
     * unreadable list is left as it is rather than overwritten.
     */
    fun edit(stored: String?, transform: (List<PersonalDate>) -> List<PersonalDate>): String? {
        val list = if (stored == null) emptyList() else parse(stored) ?: return null
        return json.encodeToString(transform(list))
    }

    private fun parse(text: String): List<PersonalDate>? =
        runCatching { json.decodeFromString<List<PersonalDate>>(text) }.getOrNull()
}
