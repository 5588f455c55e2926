/*
 * Wraps finishing the given reader activity as a no-argument callback.
 */
package com.cyvilin.ui.reader

internal class CloseReaderAction(
    private val activity: TextReaderActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
