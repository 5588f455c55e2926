package com.cyvilin.ui.reader

import com.cyvilin.data.LearningPick

/** Toggles the given learning pick via the view model. */
class LearningPickToggle(private val activity: TextReaderActivity) : (LearningPick) -> Unit {
    /**
     * Delegates to the view model and keeps no state of its own.
     */
    override fun invoke(p: LearningPick) {
        activity.vm.togglePick(p)
    }
}
