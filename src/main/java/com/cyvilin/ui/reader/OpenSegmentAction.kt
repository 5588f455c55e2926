package com.cyvilin.ui.reader

import com.cyvilin.data.LearningPick

// `(LearningPick) -> Unit` SAM adapters bound at construction.
internal class OpenSegmentAction(private val activity: TextReaderActivity) : (LearningPick) -> Unit {
    /**
     * activity.vm is read on every call, not captured at construction.
     */
    override fun invoke(it: LearningPick) = activity.vm.openSegment(it)
}
