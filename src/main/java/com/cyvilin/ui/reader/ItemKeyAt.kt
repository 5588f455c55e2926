/*
 * Maps a list index to its item's key by applying the key lambda.
 */
package com.cyvilin.ui.reader

internal class ItemKeyAt<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
