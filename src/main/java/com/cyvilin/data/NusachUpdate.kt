/*
 * Suspend preferences transform that stores the chosen nusach by enum name; a name matching no
 * constant later reads back as Ashkenaz.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

internal class NusachUpdate(
    private val nusach: Nusach,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.NUSACH] = nusach.name
    }
}
