/*
 * Looks up the element at an index and returns whatever content type contentType gives it.
 */
package com.cyvilin.ui.reader

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
