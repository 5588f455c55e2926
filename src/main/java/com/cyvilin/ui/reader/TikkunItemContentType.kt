package com.cyvilin.ui.reader

// Every item uses the default (null) content type.
class TikkunItemContentType(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside the list.
        items[index]
        return null
    }
}
