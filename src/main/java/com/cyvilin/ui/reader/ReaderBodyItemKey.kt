/*
 * Keys index i by calling key(i, items[i]); out-of-range indices throw.
 */
package com.cyvilin.ui.reader

private class ReaderBodyItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
