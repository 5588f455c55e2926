/*
 * Parameterless callback that does nothing when invoked.
 */
package com.cyvilin.ui.reader

internal object ReaderBodyNoop2 : () -> Unit {
    override fun invoke() {}
}
