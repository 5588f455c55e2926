package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** Save/replace one event: an id matching no stored event is added, an existing id replaces it in place. */
internal fun savePersonalDate(preferences: MutablePreferences, date: PersonalDate) {
    // A null edit result leaves the stored list unchanged.
    PersonalDates.edit(preferences[PreferenceKeys.PERSONAL_DATES]) { list ->
        if (list.any { it.id == date.id }) list.map { if (it.id == date.id) date else it } else list + date
    }?.let { preferences[PreferenceKeys.PERSONAL_DATES] = it }
}
