/*
 * Writes the reader text size in sp to the passed preferences.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateReaderTextSize(
    preferences: MutablePreferences,
    sp: Float,
) {
    preferences[PreferenceKeys.READER_TEXT_SIZE] = sp
}
