/*
 * Shared callback that does nothing, for slots that need a zero-argument action.
 */
package com.cyvilin.ui.reader

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
