/*
 * Shared singleton function object; invoking it has no effect and returns Unit.
 */
package com.cyvilin.ui.calendar

internal object DaySheetNoOp : () -> Unit {
    override fun invoke() {
    }
}
