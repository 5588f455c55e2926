/*
 * Adapts an item-based content type lambda into an index-based one through items[index].
 */
package com.cyvilin.ui.calendar

class ContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
