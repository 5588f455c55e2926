/*
 * Writes the number of Tehillim days to prefetch, stored as given.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updatePrefetchTehillimDays(
    preferences: MutablePreferences,
    days: Int,
) {
    preferences[PreferenceKeys.PREFETCH_TEHILLIM_DAYS] = days
}
