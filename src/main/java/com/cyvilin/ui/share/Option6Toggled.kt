/*
 * Callback that replaces the options state with a copy whose option6 flag follows the checkbox.
 */
package com.cyvilin.ui.share

import androidx.compose.runtime.MutableState

private class Option6Toggled(val options: MutableState<ShareOptions>) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        options.value = options.value.copy(option6 = checked)
    }
}
