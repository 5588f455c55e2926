package com.cyvilin.ui.reader

// Default per-item lambda of the inlined `items` call; always yields null.
object ReaderItemsDefaultKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? {
        // With a null key, a lazy list falls back to the item's position as its key.
        return null
    }
}
