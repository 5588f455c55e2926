/*
 * Each emitted preferences value is stored on the model, a day is recorded if none is known once
 * the model has started, then the ordered picks are passed on.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.UserPreferences
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesCollector(private val model: ReaderViewModel) : FlowCollector<UserPreferences> {
    override suspend fun emit(value: UserPreferences) {
        model.latestPrefs = value
        // A pinned date takes precedence; advancedToday() is called only when none is pinned.
        if (model.started) model.saved.dayIfUnknown(model.pinnedDate ?: model.advancedToday())
        model.onPicks(value.orderedPicks())
    }
}
