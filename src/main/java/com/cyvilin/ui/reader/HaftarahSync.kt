/*
 * Keeps the nikkud, teamim and text mode toggles in step with whether the UI state's mode is
 * haftarah, acting only when that changes. The inHaftarah flag records that saved copies are held,
 * so repeated calls in the same mode change nothing. Leaving haftarah restores exactly what
 * entering saved.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun haftarahSync(
    state: State<ReaderViewModel.UiState>,
    inHaftarah: MutableState<Boolean>,
    nikkud: MutableState<Boolean>,
    savedNikkud: MutableState<Boolean>,
    teamim: MutableState<Boolean>,
    savedTeamim: MutableState<Boolean>,
    textMode: MutableState<String>,
    savedTextMode: MutableState<String>,
) {
    val isHaftarah = state.value.mode == "haftarah"
    when {
        isHaftarah && !inHaftarah.value -> {
            // Entering haftarah mode — save current, force nikkud+teamim, disable tikkun
            savedNikkud.value = nikkud.value
            savedTeamim.value = teamim.value
            savedTextMode.value = textMode.value
            nikkud.value = true
            teamim.value = true
            // The saved copy still holds TIKKUN, so leaving haftarah switches back to it.
            if (textMode.value == "TIKKUN") textMode.value = "HE"
            inHaftarah.value = true
        }
        !isHaftarah && inHaftarah.value -> {
            // Leaving haftarah mode — restore
            nikkud.value = savedNikkud.value
            teamim.value = savedTeamim.value
            textMode.value = savedTextMode.value
            inHaftarah.value = false
        }
    }
}
