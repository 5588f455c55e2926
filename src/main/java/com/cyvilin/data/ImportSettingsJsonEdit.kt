package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

/** Settings-backup restore in a single DataStore edit: the store is cleared and rewritten from the
 * values [SettingsBackup.restoredValues] derives from the current and imported maps. Every change goes
 * through [repository]. `values` carries the restored `name -> value` map out to the caller. */
internal fun importSettingsJson(
    preferences: MutablePreferences,
    values: Ref.ObjectRef<Map<String, Any>>,
    imported: Map<String, Any>,
    repository: UserPreferencesRepository,
) {
    // Read before clear(), which would otherwise leave restoredValues nothing current to merge.
    val existing = preferences.asMap().mapKeys { it.key.name }
    values.element = SettingsBackup.restoredValues(existing, imported)
    // Every key is rewritten from the restored map.
    preferences.clear()
    // Any key missing from the restored map stays deleted.
    values.element.forEach { (name, value) -> repository.put(preferences, name, value) }
}
