/*
 * Suspend preferences transform that toggles one learning pick by reading the current set and
 * writing its encoded form back.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** Flips one pick's enabled state against the effective set. */
internal class LearningPickToggle(
    private val pick: LearningPick,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // This reads the same effective set that the preferences reader exposes, so the toggle
        // always flips relative to what the user currently sees.
        val current = preferences.effectiveLearningPicks()
        preferences[PreferenceKeys.LEARNING_PICKS] = LearningPicks.encode(
            if (pick in current) current - pick else current + pick
        )
    }
}
