package com.cyvilin.data

import androidx.datastore.preferences.core.Preferences

/** The learning picks as stored, or migrated from the old checklist flags when never stored. */
fun Preferences.effectiveLearningPicks(): Set<LearningPick> = LearningPicks.migrate(
    this[PreferenceKeys.SHOW_TEHILLIM_BUTTON],
    this[PreferenceKeys.SHOW_PARSHA_BUTTON],
    this[PreferenceKeys.CHITAS_BUTTON_ON],
    this[PreferenceKeys.LEARNING_PICKS],
)
