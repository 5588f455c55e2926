/*
 * Stores the chosen prefetch network as the name of its enum constant.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updatePrefetchNetwork(
    preferences: MutablePreferences,
    network: PrefetchNetwork,
) {
    preferences[PreferenceKeys.PREFETCH_NETWORK] = network.name
}
