/*
 * A shared callback object whose invoke body is empty, doing nothing.
 */
package com.cyvilin.ui.reader

private object ReaderBodyAction2 : () -> Unit {
    override fun invoke() {}
}
