/*
 * Builds an item key from an index together with the list element at it.
 */
package com.cyvilin.ui.reader

private class TikkunIndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}
