/*
 * Writes the Shabbat banner visibility flag into the preferences being edited.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** 安息日横幅的显示开关。 */
internal fun applyShowShabbatBanner(p: MutablePreferences, show: Boolean) {
    p[PreferenceKeys.SHOW_SHABBAT_BANNER] = show
}
