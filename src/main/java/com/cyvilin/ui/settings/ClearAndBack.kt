/*
 * Click handler that calls clearIncoming on the view model first, then onBack.
 */
package com.cyvilin.ui.settings

class ClearAndBack(private val viewModel: SettingsViewModel, private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() {
        viewModel.clearIncoming()
        onBack()
    }
}
