/*
 * Parameterless callback whose invocation has no effect.
 */
package com.cyvilin.ui.reader

internal object ReaderBodyNoop3 : () -> Unit {
    override fun invoke() {}
}
