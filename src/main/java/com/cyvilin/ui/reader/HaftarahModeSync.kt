package com.cyvilin.ui.reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Keeps the display settings in sync when the active mode toggles to/from "haftarah".
 * - Entering haftarah: remember the current Nikkud/Trop/text mode and force Nikkud and Trop on;
 *   a TIKKUN text mode switches to HE.
 * - Leaving haftarah: restore the user's prior Nikkud/Trop/text mode choices.
 */
@Composable
fun haftarahModeSync(
    state: State<ReaderViewModel.UiState>,
    inHaftarah: MutableState<Boolean>,
    nikkud: MutableState<Boolean>,
    savedNikkud: MutableState<Boolean>,
    teamim: MutableState<Boolean>,
    savedTeamim: MutableState<Boolean>,
    textMode: MutableState<String>,
    savedTextMode: MutableState<String>
) {
    LaunchedEffect(state.value.mode) {
        val isHaftarah = state.value.mode == "haftarah"
        // The inHaftarah guard makes entry run once; a rerun would save the forced values over the
        // user's choices.
        if (isHaftarah && !inHaftarah.value) {
            // Save before forcing, or leaving would restore the forced values.
            savedNikkud.value = nikkud.value; savedTeamim.value = teamim.value; savedTextMode.value = textMode.value
            nikkud.value = true; teamim.value = true
            if (textMode.value == "TIKKUN") textMode.value = "HE"
            inHaftarah.value = true
        } else if (!isHaftarah && inHaftarah.value) {
            // Restores what was saved on entry; changes made during haftarah are discarded.
            nikkud.value = savedNikkud.value; teamim.value = savedTeamim.value; textMode.value = savedTextMode.value
            inHaftarah.value = false
        }
    }
}
