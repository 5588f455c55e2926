/*
 * Behaves the same as CloseCommentaryAction, passing each invocation to the view model's
 * closeCommentary.
 */
package com.cyvilin.ui.reader

internal class CloseCommentaryAltAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() = activity.vm.closeCommentary()
}
