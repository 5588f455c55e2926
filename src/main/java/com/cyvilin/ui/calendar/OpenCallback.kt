/*
 * Function object that wraps another no-argument callback and runs it on each invoke.
 */
package com.cyvilin.ui.calendar

internal class OpenCallback(
    private val open: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        open()
    }
}
