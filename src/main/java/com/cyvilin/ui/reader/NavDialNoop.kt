/*
 * A zero-argument callback that does nothing when invoked.
 */
package com.cyvilin.ui.reader

private object NavDialNoop : () -> Unit {
    override fun invoke() {}
}
