package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updatePrayerButton(
    preferences: MutablePreferences,
    on: Boolean,
    key: String,
) {
    // The stored set lists the buttons that are switched off.
    val current = preferences[PreferenceKeys.PRAYER_BUTTONS_OFF] ?: emptySet()
    // Adding or removing a key twice is harmless, since the set holds each key once.
    preferences[PreferenceKeys.PRAYER_BUTTONS_OFF] = if (on) current - key else current + key
}
