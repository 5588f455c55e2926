/*
 * Callback that calls setNavDialByParsha with the state and true each time.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

private class SetByParshaTrue(
    private val byParsha: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setNavDialByParsha(byParsha, true)
}
