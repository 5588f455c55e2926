/*
 * Takes a float position and discards it, so invoking it changes nothing.
 */
package com.cyvilin.ui.reader

private object ReaderBodyFloatAction : (Float) -> Unit {
    override fun invoke(y: Float) {}
}
