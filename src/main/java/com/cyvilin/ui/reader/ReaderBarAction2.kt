/*
 * A shared callback whose invoke does nothing, so calling it changes nothing.
 */
package com.cyvilin.ui.reader

private object ReaderBarAction2 : () -> Unit {
    override fun invoke() {}
}
