/*
 * Maps every index to a null content type after reading that element.
 */
package com.cyvilin.ui.reader

private class TikkunIndexedContentTypeLambda(
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
