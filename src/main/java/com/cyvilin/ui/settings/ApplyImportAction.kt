/*
 * Converts the ticked part names back to SharePart values and passes them, with the personal-dates
 * mode, to the view model.
 */
package com.cyvilin.ui.settings

import androidx.compose.runtime.MutableState

import com.cyvilin.data.PersonalMode
import com.cyvilin.data.SharePart

/** Applies the ticked parts, adding or replacing personal dates as chosen. */
internal class ApplyImportAction(
    private val viewModel: SettingsViewModel,
    private val chosen: MutableState<Set<String>>,
    private val replaceState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // SharePart.valueOf throws on any string that is not an exact constant name.
        viewModel.applyIncoming(
            parts = chosen.value.map(SharePart::valueOf).toSet(),
            mode = if (replaceState.value) PersonalMode.REPLACE
            else PersonalMode.ADD,
        )
    }
}
