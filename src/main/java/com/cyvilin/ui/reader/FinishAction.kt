package com.cyvilin.ui.reader

/**
 * Callback that finishes the activity it was built with: `{ finish() }`.
 */
internal class FinishAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() {
        // Ends the hosting activity, and this lambda does nothing else.
        activity.finish()
    }
}
