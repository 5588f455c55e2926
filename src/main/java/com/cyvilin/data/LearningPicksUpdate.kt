package com.cyvilin.data

import androidx.datastore.preferences.core.MutablePreferences

/** Replaces the whole learning-picks set in one write. */
internal class LearningPicksUpdate(
    private val picks: Set<LearningPick>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Unlike LearningPickToggle, this never reads the current value first.
        preferences[PreferenceKeys.LEARNING_PICKS] = LearningPicks.encode(picks)
    }
}
