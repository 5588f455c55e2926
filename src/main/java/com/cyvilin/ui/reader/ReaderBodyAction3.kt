/*
 * A shared callback object; each call returns immediately without any effect.
 */
package com.cyvilin.ui.reader

private object ReaderBodyAction3 : () -> Unit {
    override fun invoke() {}
}
