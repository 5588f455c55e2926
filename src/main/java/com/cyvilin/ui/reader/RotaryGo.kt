/*
 * Passes the current dial value to onGo when confirmed.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class RotaryGo(private val onGo: (Int) -> Unit, private val value: MutableState<Int>) : () -> Unit {
    override fun invoke() { onGo(getRotaryValue(value)) }
}
