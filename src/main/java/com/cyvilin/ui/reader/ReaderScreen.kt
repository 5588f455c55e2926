/*
 * The reader's screen: the bar (close, title, the tefillah's note), the learning tabs, and
 * ReaderScreenContent with the text; the display states (text mode, nikkud, te'amim, by aliyot,
 * text size) live here and follow the settings and the haftarah's rule.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.UserPreferencesRepository

@Composable
internal fun ReaderScreen(
    activity: TextReaderActivity,
    hebrewUi: Boolean,
    initialTextMode: String,
    nikkudExtra: Boolean,
    teamimExtra: Boolean,
) {
    val vm = activity.vm
    val state = vm.state.collectAsState()
    val segments = vm.segments.collectAsState()
    val prefs = remember { UserPreferencesRepository(activity).preferences }
    val persistedSize = remember { ReaderTextSizeFlow(prefs) }.collectAsState(18f)
    val opacity = remember { ReaderOpacityFlow(prefs) }.collectAsState(50)
    val textMode = remember(calculation = TextModeStateFactory(initialTextMode))
    val nikkud = remember(calculation = NikkudStateFactory(nikkudExtra))
    val teamim = remember(calculation = TeamimStateFactory(teamimExtra))
    val savedNikkud = remember(calculation = SavedNikkudStateFactory(nikkudExtra))
    val savedTeamim = remember(calculation = SavedTeamimStateFactory(teamimExtra))
    val savedTextMode = remember(calculation = SavedTextModeStateFactory(initialTextMode))
    val inHaftarah = remember(calculation = InHaftarahStateFactory)
    val byAliyot = remember(calculation = ByAliyotStateFactory)
    val textSize = remember { mutableStateOf(18f) }
    haftarahModeSync(state, inHaftarah, nikkud, savedNikkud, teamim, savedTeamim, textMode, savedTextMode)
    textSizeRestore(textSize, persistedSize)
    collectTextSize(textSize, activity)
    // A reading that opens on an aliyah, or folds them, is shown by aliyot.
    LaunchedEffect(state.value.contentId) {
        if (state.value.openAliyah != null || state.value.foldAliyot) byAliyot.value = true
    }
    val options = DisplayOptions.forMode(state.value.mode)
    // The scroll's layout exists only for a parsha; elsewhere TIKKUN reads as Hebrew.
    val shownTextMode = if (textMode.value == "TIKKUN" && state.value.tikkunLines == null) "HE" else textMode.value
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = opacity.value / 100f))) {
        Column(Modifier.fillMaxSize()) {
            ReaderTitleBar(activity, state)
            segments.value?.let { LearningToggle(it.picks, it.active, hebrewUi, OpenSegmentAction(activity)) }
            ReaderScreenContent(
                shownTextMode,
                options.nikkud && nikkud.value,
                options.teamim && teamim.value,
                byAliyot.value,
                initialTextMode,
                state,
                hebrewUi,
                textMode,
                textSize,
                activity,
            )()
        }
    }
}

/** The bar: close, the title, and the tefillah's note as a badge. */
@Composable
private fun ReaderTitleBar(activity: TextReaderActivity, state: State<ReaderViewModel.UiState>) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = FinishAction(activity), content = `ComposableSingletons$TextReaderActivityKt`.lambda_1)
        Text(
            state.value.title,
            color = ACTIVE_GOLD,
            fontSize = 17.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        state.value.badgeLabel?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                color = INACTIVE,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 8.dp)
                    .background(Color.White.copy(alpha = 0.12f)).padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
    }
}
