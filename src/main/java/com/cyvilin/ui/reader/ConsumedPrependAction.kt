/*
 * Zero-argument callback that forwards to the view model's consumedPrepend.
 */
package com.cyvilin.ui.reader

internal class ConsumedPrependAction(private val activity: TextReaderActivity) : () -> Unit {
    override fun invoke() = activity.vm.consumedPrepend()
}
