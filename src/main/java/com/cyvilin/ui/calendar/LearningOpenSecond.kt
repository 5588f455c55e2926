/*
 * Function object that stores a LearningPick plus the day's context values; each invoke calls
 * openLearning with onOpen, hebrew, d, learnDate, ctx, prefs and finally the pick, unchanged.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.LearningPick
import com.cyvilin.data.UserPreferences

internal class LearningOpenSecond(
    private val pick: LearningPick,
    private val onOpen: (Intent) -> Unit,
    private val hebrew: Boolean,
    private val d: CalendarViewModel.DayDetail,
    private val learnDate: String,
    private val ctx: Context,
    private val prefs: UserPreferences,
) : () -> Unit {
    override fun invoke() {
        openLearning(onOpen, hebrew, d, learnDate, ctx, prefs, pick)
    }
}
