/*
 * Closes commentary through the activity's view model whenever this callback is invoked.
 */
package com.cyvilin.ui.reader

internal class CloseCommentaryAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() = activity.vm.closeCommentary()
}
