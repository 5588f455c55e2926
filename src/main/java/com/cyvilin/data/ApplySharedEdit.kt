/*
 * Applies a settings share inside one DataStore edit by letting SettingsShare.changes compare
 * current values with the share, then removing and writing keys and reporting the change count
 * through n.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

internal fun applyShared(
    preferences: MutablePreferences,
    shared: Shared,
    chosen: Set<SharePart>,
    mode: PersonalMode,
    n: Ref.IntRef,
    repository: UserPreferencesRepository,
) {
    val values = preferences.asMap().mapKeys { it.key.name }
    val changes = SettingsShare.changes(values, shared, chosen, mode)
    // filter builds a separate list first, so keys are not removed while the map's keys are being
    // iterated.
    preferences.asMap().keys.filter { it.name in changes.remove }.forEach { key -> preferences.remove(key) }
    changes.set.forEach { (name, value) -> repository.put(preferences, name, value) }
    // Counts writes and removals together, so two set names and one removed name give 3.
    n.element = changes.set.size + changes.remove.size
}
