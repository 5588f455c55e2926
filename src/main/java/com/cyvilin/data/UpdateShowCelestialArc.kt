/*
 * Records in the passed preferences whether the celestial arc is shown.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateShowCelestialArc(
    preferences: MutablePreferences,
    show: Boolean,
) {
    preferences[PreferenceKeys.SHOW_CELESTIAL_ARC] = show
}
