/*
 * Float callback that discards its argument and does nothing.
 */
package com.cyvilin.ui.reader

internal object ReaderBodyFloatIgnore : (Float) -> Unit {
    override fun invoke(value: Float) {}
}
