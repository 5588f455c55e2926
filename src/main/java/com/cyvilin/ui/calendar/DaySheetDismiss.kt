/*
 * Function object whose invoke simply forwards to the onDismiss callback it captured.
 */
package com.cyvilin.ui.calendar

internal class DaySheetDismiss(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
