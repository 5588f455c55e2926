/*
 * Gives every index a null content type, after looking up that element.
 */
package com.cyvilin.ui.reader

private class IndexedContentTypeLambda(
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
