package com.cyvilin.ui.reader

/** `{ finish() }` */
class FinishAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() {
        // Ends the hosting activity, and this lambda does nothing else.
        activity.finish()
    }
}
