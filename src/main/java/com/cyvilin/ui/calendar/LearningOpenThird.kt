/*
 * Captures a LearningPick with the day detail, learn date, language flag, context and preferences;
 * invoking it forwards every captured value, pick last, to openLearning, as its sibling
 * LearningOpen classes do.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.LearningPick
import com.cyvilin.data.UserPreferences

internal class LearningOpenThird(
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
