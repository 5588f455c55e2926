package com.cyvilin.ui.reader

/** No content type; the item is still looked up so a bad index fails. */
private class ReaderBodyContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        // Returns the same null for every index, so no item is told apart by type.
        return null
    }
}
