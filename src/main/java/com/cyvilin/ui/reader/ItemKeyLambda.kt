/*
 * Gives the key for an index by passing that list element to key.
 */
package com.cyvilin.ui.reader

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
