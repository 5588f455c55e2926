/*
 * Saves the reader opacity percent clamped to 10–100, so 150 becomes 100.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateReaderOpacity(
    preferences: MutablePreferences,
    percent: Int,
) {
    preferences[PreferenceKeys.READER_OPACITY] = percent.coerceIn(10, 100)
}
