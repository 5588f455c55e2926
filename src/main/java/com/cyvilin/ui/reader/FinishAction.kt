package com.cyvilin.ui.reader

/**
 * Callback that finishes the activity it was built with.
 */
internal class FinishAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() { activity.finish() }
}
