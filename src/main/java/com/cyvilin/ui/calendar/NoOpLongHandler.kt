package com.cyvilin.ui.calendar

/** Handler that ignores the given value. */
private object NoOpLongHandler : (Long) -> Unit {
    /**
     * The value is discarded where a (Long) -> Unit is required.
     */
    override fun invoke(value: Long) = Unit
}
