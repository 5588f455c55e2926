/*
 * Issues ids 1, 2, 3 and so on, with each instance counting on its own.
 */
package com.cyvilin.ui.reader

class ContentIds {
    private var last: Long = 0L
    fun next(): Long {
        last++
        return last
    }
}
