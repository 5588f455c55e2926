/*
 * Callback that forwards to the view model's clearIncoming when invoked.
 */
package com.cyvilin.ui.settings

internal class ClearIncomingAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearIncoming()
    }
}
