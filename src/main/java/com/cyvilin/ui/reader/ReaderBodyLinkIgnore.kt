/*
 * Link callback that ignores the ReaderLink it receives.
 */
package com.cyvilin.ui.reader

internal object ReaderBodyLinkIgnore : (ReaderLink) -> Unit {
    override fun invoke(link: ReaderLink) {}
}
