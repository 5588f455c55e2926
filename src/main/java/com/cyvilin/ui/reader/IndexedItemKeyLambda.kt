/*
 * Turns an index into an item key by passing the index and its element to key.
 */
package com.cyvilin.ui.reader

private class IndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}
