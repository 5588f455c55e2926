/*
 * Zero-argument action that passes its stored pick to onTogglePick.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.LearningPick

internal class TogglePickAction(
    private val onTogglePick: (LearningPick) -> Unit,
    private val pick: LearningPick,
) : () -> Unit {
    override fun invoke() = onTogglePick(pick)
}
