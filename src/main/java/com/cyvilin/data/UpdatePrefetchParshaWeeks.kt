/*
 * Writes the number of parsha weeks to prefetch, stored as given.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updatePrefetchParshaWeeks(
    preferences: MutablePreferences,
    weeks: Int,
) {
    preferences[PreferenceKeys.PREFETCH_PARSHA_WEEKS] = weeks
}
