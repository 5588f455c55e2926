/*
 * Records in the passed preferences whether setup has been completed.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateSetupDone(
    preferences: MutablePreferences,
    done: Boolean,
) {
    preferences[PreferenceKeys.SETUP_DONE] = done
}
