/*
 * Parameterless callback that performs no action when called.
 */
package com.cyvilin.ui.reader

internal object ReaderBodyNoop4 : () -> Unit {
    override fun invoke() {}
}
