/*
 * Callback that replaces the options state with a copy whose hebrew flag is the selected value.
 */
package com.cyvilin.ui.share

import androidx.compose.runtime.MutableState

internal class HebrewToggled(val options: MutableState<ShareOptions>) : Function1<Boolean, Unit> {
    override fun invoke(selected: Boolean) {
        options.value = options.value.copy(hebrew = selected)
    }
}
