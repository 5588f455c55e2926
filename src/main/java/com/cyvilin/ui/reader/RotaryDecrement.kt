/*
 * Steps the value down by one, clamped to the range, on each call.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

/** Steps the value down by one within [minValue, maxValue] */
internal class RotaryDecrement(private val minValue: Int, private val maxValue: Int, private val value: MutableState<Int>) : () -> Unit {
    override fun invoke() { setRotaryValue(value, (getRotaryValue(value) - 1).coerceIn(minValue, maxValue)) }
}
