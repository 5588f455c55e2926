/*
 * Zero-argument callback that forwards to the view model's extendDown.
 */
package com.cyvilin.ui.reader

internal class ExtendDownAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() = activity.vm.extendDown()
}
