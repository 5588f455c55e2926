package com.cyvilin.ui.calendar

/**
 * Returns null for every item, so no item gets its own key.
 */
object NullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
