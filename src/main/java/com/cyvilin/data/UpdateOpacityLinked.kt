package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateOpacityLinked(
    preferences: MutablePreferences,
    linked: Boolean,
) {
    preferences[PreferenceKeys.OPACITY_LINKED] = linked
    // Unlinking leaves the reader opacity as it was; only linking copies a value.
    if (linked) {
        // When linked, the reader takes over the widget opacity (default 60).
        preferences[PreferenceKeys.READER_OPACITY] = preferences[PreferenceKeys.WIDGET_OPACITY] ?: 60
    }
}
