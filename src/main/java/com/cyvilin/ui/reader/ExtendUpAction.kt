/*
 * Zero-argument callback that forwards to the view model's extendUp.
 */
package com.cyvilin.ui.reader

internal class ExtendUpAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() = activity.vm.extendUp()
}
