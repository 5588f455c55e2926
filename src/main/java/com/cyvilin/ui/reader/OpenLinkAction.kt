/*
 * Callback that hands a ReaderLink to the view model's openLink.
 */
package com.cyvilin.ui.reader

internal class OpenLinkAction(private val activity: TextReaderActivity) : (ReaderLink) -> Unit {
    override fun invoke(target: ReaderLink) = activity.vm.openLink(target)
}
