/*
 * A shared callback object; invoking it has no effect at all.
 */
package com.cyvilin.ui.reader

private object ReaderBodyAction1 : () -> Unit {
    override fun invoke() {}
}
