/*
 * Callback that calls setNavDialByParsha with the state and false each time.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class SetByParshaFalse(
    private val byParsha: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setNavDialByParsha(byParsha, false)
}
