/*
 * Supplies a content-type lambda that returns null for any item.
 */
package com.cyvilin.ui.reader

/** Default item content type: null for every item */
internal class NullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
