/*
 * Records in the passed preferences whether Elul Tehillim is shown.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateShowElulTehillim(
    preferences: MutablePreferences,
    show: Boolean,
) {
    preferences[PreferenceKeys.SHOW_ELUL_TEHILLIM] = show
}
