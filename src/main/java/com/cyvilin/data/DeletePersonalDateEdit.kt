package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** Delete one event, including its silenced/alerted occurrence keys. */
internal fun deletePersonalDate(preferences: MutablePreferences, id: String) {
    // A null result from PersonalDates.edit leaves the store untouched.
    PersonalDates.edit(preferences[PreferenceKeys.PERSONAL_DATES]) { list -> list.filterNot { it.id == id } }
        ?.let { preferences[PreferenceKeys.PERSONAL_DATES] = it } ?: return

    // The "$id@" prefix keeps other events' keys: id "a" won't drop "ab@…".
    listOf(PreferenceKeys.PERSONAL_SILENCED, PreferenceKeys.PERSONAL_ALERTED).forEach { key ->
        val stored = decodeOccurrenceKeys(preferences[key])
        preferences[key] = encodeOccurrenceKeys(stored.filterNot { it.startsWith("$id@") }.toSet())
    }
}
