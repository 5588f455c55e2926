/*
 * Callback that always sets the given haftarah-chooser flag to false through ReaderScreenStates;
 * it never toggles the flag.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class HideHaftarahChooserAction(
    private val showHaftarahChooser: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ReaderScreenStates.setShowHaftarahChooser(showHaftarahChooser, false)
    }
}
