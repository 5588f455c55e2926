/*
 * Fetches the item at index and passes both to the key lambda.
 */
package com.cyvilin.ui.reader

class TikkunItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
