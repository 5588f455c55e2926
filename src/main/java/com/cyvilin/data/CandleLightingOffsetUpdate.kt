/*
 * Suspend transform over MutablePreferences that writes the given candle-lighting offset, in
 * minutes, replacing any earlier value.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

internal class CandleLightingOffsetUpdate(
    private val offsetMinutes: Int,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.CANDLE_LIGHTING_OFFSET] = offsetMinutes
    }
}
