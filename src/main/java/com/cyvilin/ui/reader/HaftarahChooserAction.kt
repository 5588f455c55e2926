/*
 * Wraps chooseHaftarah as a no-argument callback that captures the activity, UI language flag,
 * week state and chooser visibility flag when it is built.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Opens the haftarah chooser; the logic lives in [chooseHaftarah]. */
internal class HaftarahChooserAction(
    private val activity: TextReaderActivity,
    private val hebrewUi: Boolean,
    private val week: State<ReaderViewModel.WeekInfo?>,
    private val showHaftarahChooser: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Week is passed as its State holder, not its current value.
     */
    override fun invoke() = chooseHaftarah(activity, hebrewUi, week, showHaftarahChooser)
}
