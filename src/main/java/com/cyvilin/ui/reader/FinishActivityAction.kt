package com.cyvilin.ui.reader

/** Finishes the text reader activity. */
internal class FinishActivityAction(private val activity: TextReaderActivity) : () -> Unit {
    /**
     * Usable anywhere a () -> Unit callback is expected.
     */
    override fun invoke() = activity.finish()
}
