/*
 * Picks what the reader screen draws from the view model's UiState, read through a Compose State
 * so the screen recomposes when the state changes. Checks run in a fixed priority: loading, then
 * unavailable, then error, then text; when none applies, nothing is drawn. The text branch hands
 * ReaderBody the state's fields together with action objects built around the activity. The
 * display choices (shown mode, nikkud, teamim, by-aliyot) come from the constructor, while the
 * text size comes from shared mutable state.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Text-reader main screen content: a loading spinner, the unavailable notice,
 * the offline error, or the text body, depending on the current [uiState].
 */
class ReaderScreenContent(
    private val shownTextMode: String,
    private val shownNikkud: Boolean,
    private val shownTeamim: Boolean,
    private val byAliyot: Boolean,
    private val initialTextMode: String,
    private val uiState: State<ReaderViewModel.UiState>,
    private val hebrewUi: Boolean,
    private val textModeState: MutableState<String>,
    private val textSizeState: MutableState<Float>,
    private val activity: TextReaderActivity,
) {
    @Composable
    operator fun invoke() {
        // Order matters here: a state that is loading and already has text shows only the spinner,
        // and an error stays hidden while unavailable is set.
        when {
            uiState.value.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color.White)
            }
            uiState.value.unavailable -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    unavailableLine(uiState.value.mode, hebrewUi),
                    color = Color.White.copy(alpha = 0.6f), fontSize = 15.sp,
                )
            }
            uiState.value.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Hebrew is the fallback, so any mode other than EN gets the Hebrew message,
                // including an empty or unknown mode.
                Text(if (textModeState.value != "EN") "אין חיבור לאינטרנט" else "No internet connection",
                    color = Color.White)
            }
            // Aliyot are passed only when byAliyot is set, and link rows take the Hebrew form only
            // when the initial mode was HE. The remembered zoom action keeps its first instance
            // across recompositions. The commentary opener is null unless the mode is in
            // COMMENTARY_MODES.
            uiState.value.text != null -> ReaderBody(
                uiState.value.text!!,
                shownTextMode,
                shownNikkud, shownTeamim,
                textSizeState.value,
                uiState.value.mode,
                uiState.value.book,
                if (byAliyot) uiState.value.aliyot else emptyList(),
                uiState.value.openAliyah,
                uiState.value.foldAliyot,
                uiState.value.contentId,
                ReaderLinks.rows(uiState.value, initialTextMode == "HE"),
                OpenLinkAction(activity),
                uiState.value.maftir, uiState.value.maftirText,
                uiState.value.elulText,
                uiState.value.tikkunLines,
                uiState.value.extendingUp,
                uiState.value.extendingDown,
                uiState.value.prependedChapters,
                ExtendUpAction(activity),
                ExtendDownAction(activity),
                ConsumedPrependAction(activity),
                remember { TextZoomAction(textSizeState) },
                if (uiState.value.mode in COMMENTARY_MODES)
                    OpenCommentaryAction(activity, textModeState) else null,
                uiState.value.startRow,
                activity.vm::leaveText,
            )
            else -> Unit
        }
    }
}
