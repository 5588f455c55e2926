/*
 * Stores each received checked value in the lesson state, serving as a toggle callback.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

internal class LessonToggle(
    private val lesson: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        lesson.value = checked
    }
}
