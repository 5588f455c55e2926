package com.cyvilin.ui.calendar

/**
 * Returns null for every item, so no item gets a content type of its own.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
