/*
 * Callback that replaces the options state with a copy whose print flag is the selected value;
 * PrintAction reads this flag to decide whether the preview bitmap can be reused.
 */
package com.cyvilin.ui.share

import androidx.compose.runtime.MutableState

internal class PrintToggled(val options: MutableState<ShareOptions>) : Function1<Boolean, Unit> {
    override fun invoke(selected: Boolean) {
        options.value = options.value.copy(print = selected)
    }
}
