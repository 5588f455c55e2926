/*
 * Shows or hides one siddur section by editing the stored set of switched-off names.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** 祈祷书分章显隐——关闭的章集合。 */
internal fun applySiddurSection(p: MutablePreferences, on: Boolean, name: String) {
    val off = p[PreferenceKeys.SIDDUR_SECTIONS_OFF] ?: emptySet()
    // Set operations make repeated calls harmless.
    p[PreferenceKeys.SIDDUR_SECTIONS_OFF] = if (on) off - name else off + name
}
