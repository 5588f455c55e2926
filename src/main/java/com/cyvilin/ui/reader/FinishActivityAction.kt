package com.cyvilin.ui.reader

/** Finishes the text reader activity. */
internal class FinishActivityAction(private val activity: TextReaderActivity) : kotlin.Function0<kotlin.Unit> {
    /**
     * Usable anywhere a () -> Unit callback is expected.
     */
    override fun invoke() = activity.finish()
}
