/*
 * Callback that replaces the options state with a copy whose sendAs field is the chosen mode.
 */
package com.cyvilin.ui.share

import androidx.compose.runtime.MutableState

internal class SendAsSelected(val options: MutableState<ShareOptions>) : Function1<ShareOptions.SendAs, Unit> {
    override fun invoke(selected: ShareOptions.SendAs) {
        options.value = options.value.copy(sendAs = selected)
    }
}
