/*
 * Sets whether the prayer buttons are on, in the passed preferences.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updatePrayerButtonsOn(
    preferences: MutablePreferences,
    on: Boolean,
) {
    preferences[PreferenceKeys.PRAYER_BUTTONS_ON] = on
}
