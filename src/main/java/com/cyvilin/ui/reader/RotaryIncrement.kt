/*
 * Adds one to the value and clamps it, so at maxValue the value stays the same.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class RotaryIncrement(private val minValue: Int, private val maxValue: Int, private val value: MutableState<Int>) : () -> Unit {
    override fun invoke() { setRotaryValue(value, (getRotaryValue(value) + 1).coerceIn(minValue, maxValue)) }
}
