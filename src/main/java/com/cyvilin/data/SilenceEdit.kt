package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** Silence one occurrence by adding its key to the stored silenced set. */
internal fun silence(preferences: MutablePreferences, key: String) {
    // Set union, so silencing an already silenced key changes nothing.
    preferences[PreferenceKeys.PERSONAL_SILENCED] =
        encodeOccurrenceKeys(decodeOccurrenceKeys(preferences[PreferenceKeys.PERSONAL_SILENCED]) + key)
}
