/*
 * Suspend transform over MutablePreferences that stores the Havdalah opinion by its enum constant
 * name, which the preferences reader matches back by name.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

internal class HavdalahOpinionUpdate(
    private val opinion: HavdalahOpinion,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.HAVDALAH_OPINION] = opinion.name
    }
}
