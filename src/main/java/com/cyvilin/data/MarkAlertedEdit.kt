package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** Mark one occurrence as alerted by adding its key to the stored alerted set. */
internal fun markAlerted(preferences: MutablePreferences, key: String) {
    // Set union, so marking an already alerted key changes nothing.
    preferences[PreferenceKeys.PERSONAL_ALERTED] =
        encodeOccurrenceKeys(decodeOccurrenceKeys(preferences[PreferenceKeys.PERSONAL_ALERTED]) + key)
}
