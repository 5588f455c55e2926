/*
 * Encodes the shul time lines via ShulTimes.encode and stores them under SHUL_TIMES.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** 把会堂时间列表编码后写入 Preferences。 */
internal fun applyShulTimes(p: MutablePreferences, times: List<ShulLine>) {
    p[PreferenceKeys.SHUL_TIMES] = ShulTimes.encode(times)
}
