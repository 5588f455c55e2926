/*
 * A no-argument callback that forwards to the view model's toggleMode.
 */
package com.cyvilin.ui.reader

/** Toggles the reading mode. */
internal class ToggleModeAction(
    private val activity: TextReaderActivity,
    private val hebrewUi: Boolean,
) : () -> Unit {
    /**
     * hebrewUi is fixed once, when this action is built.
     */
    override fun invoke() = activity.vm.toggleMode(hebrewUi)
}
