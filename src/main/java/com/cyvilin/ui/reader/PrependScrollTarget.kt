package com.cyvilin.ui.reader

/** Item index to snap to after prepending [added] rows while viewing [first] — keeps the same rows on screen. */
fun prependScrollTarget(first: Int, added: Int, linkRows: Boolean): Int {
    val head = if (linkRows) 1 else 0
    // E.g. first 5, added 3 gives 7; at or above the head row it gives added + head.
    return if (first <= head) added + head else first + added - 1
}
