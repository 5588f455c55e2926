/*
 * Passes the dial's current rotaryValue to onGo, reading it at call time.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class RotaryDialConfirm(private val onGo: Function1<Int, Unit>, private val rotaryValue: MutableState<Int>) :
    Function0<Unit> {
    override fun invoke() {
        onGo(rotaryValue.value)
    }
}
