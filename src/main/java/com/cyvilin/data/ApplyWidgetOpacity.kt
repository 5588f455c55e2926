/*
 * Stores widget opacity after clamping it, so 5 becomes 10 and 150 becomes 100.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** 桌面 Widget 不透明度（10–100%） */
internal fun applyWidgetOpacity(p: MutablePreferences, percent: Int) {
    p[PreferenceKeys.WIDGET_OPACITY] = percent.coerceIn(10, 100)
}
