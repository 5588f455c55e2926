/*
 * Passes the given string to the view model's toggleCommentator on each invocation.
 */
package com.cyvilin.ui.reader

internal class ToggleCommentatorAction(private val activity: TextReaderActivity) : (String) -> Unit {
    override fun invoke(it: String) = activity.vm.toggleCommentator(it)
}
