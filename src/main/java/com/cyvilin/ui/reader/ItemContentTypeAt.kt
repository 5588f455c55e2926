/*
 * Maps a list index to its item's content type by applying the lambda.
 */
package com.cyvilin.ui.reader

internal class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
