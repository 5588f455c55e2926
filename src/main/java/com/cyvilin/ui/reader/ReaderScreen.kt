/*
 * The reader's screen: the bar (close, title, the tefillah's note, the dial's button, the chips
 * while expanded), the learning tabs, and ReaderScreenContent with the text; over them the
 * navigation dial, the commentary sheet and the haftarah chooser. The display states (text mode,
 * nikkud, te'amim, by aliyot, text size) live here and follow the settings and the haftarah's rule.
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
import androidx.compose.runtime.MutableState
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

/**
 * Builds the reader from the view model's flows plus state kept in this composition. The remember
 * calls have no keys, so the intent's text mode, nikkud and te'amim only seed these states once;
 * later recompositions with other arguments don't reset them.
 */
@Composable
internal fun ReaderScreen(
    activity: TextReaderActivity,
    hebrewUi: Boolean,
    initialTextMode: String,
    nikkudExtra: Boolean,
    teamimExtra: Boolean,
) {
    val vm = activity.vm
    // Each flow is kept as a State rather than read into a value here, so the children it is
    // passed to read the latest value themselves.
    val state = vm.state.collectAsState()
    val segments = vm.segments.collectAsState()
    val week = vm.week.collectAsState()
    val parshiyot = vm.parshiyot.collectAsState()
    val commentary = vm.commentary.collectAsState()
    val haftarahChoices = vm.haftarahChoices.collectAsState()
    // Remembered, so the repository and the flows built from it are made once and not on every
    // recomposition.
    val prefs = remember { UserPreferencesRepository(activity).preferences }
    // 18 is shown until the stored size first arrives, and the local textSize below starts at the
    // same 18.
    val persistedSize = remember { ReaderTextSizeFlow(prefs) }.collectAsState(18f)
    // The opacity is a percentage: 50 gives a black backdrop at alpha 0.5, 0 a clear one and 100 a
    // fully black one.
    val opacity = remember { ReaderOpacityFlow(prefs) }.collectAsState(50)
    val textMode = remember(calculation = TextModeStateFactory(initialTextMode))
    val nikkud = remember(calculation = NikkudStateFactory(nikkudExtra))
    val teamim = remember(calculation = TeamimStateFactory(teamimExtra))
    // Each display flag has a saved twin that starts from the same intent value; both are handed
    // to haftarahModeSync together.
    val savedNikkud = remember(calculation = SavedNikkudStateFactory(nikkudExtra))
    val savedTeamim = remember(calculation = SavedTeamimStateFactory(teamimExtra))
    val savedTextMode = remember(calculation = SavedTextModeStateFactory(initialTextMode))
    val inHaftarah = remember(calculation = InHaftarahStateFactory)
    val byAliyot = remember(calculation = ByAliyotStateFactory)
    val textSize = remember { mutableStateOf(18f) }
    val showNav = remember(calculation = ShowNavStateFactory)
    val barExpanded = remember(calculation = BarExpandedStateFactory)
    val showHaftarahChooser = remember(calculation = ShowHaftarahChooserStateFactory)
    // These three run in every composition, before the layout below is built.
    haftarahModeSync(state, inHaftarah, nikkud, savedNikkud, teamim, savedTeamim, textMode, savedTextMode)
    textSizeRestore(textSize, persistedSize)
    collectTextSize(textSize, activity)
    // A reading that opens on an aliyah, or folds them, is shown by aliyot.
    LaunchedEffect(state.value.contentId) {
        // Keyed on contentId, so this runs once for each text shown and not on other state
        // changes; it only ever turns byAliyot on.
        if (state.value.openAliyah != null || state.value.foldAliyot) byAliyot.value = true
    }
    // The mode's options gate the user's choice: vowels are drawn only when both options.nikkud
    // and nikkud.value are true, and the same holds for te'amim.
    val options = DisplayOptions.forMode(state.value.mode)
    // The scroll's layout exists only for a parsha; elsewhere TIKKUN reads as Hebrew.
    val shownTextMode = if (textMode.value == "TIKKUN" && state.value.tikkunLines == null) "HE" else textMode.value
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = opacity.value / 100f))) {
        Column(Modifier.fillMaxSize()) {
            // A null navKind means the mode has no dial, so the bar gets no dial action and shows
            // no dial button.
            val navKind = navKindFor(state.value.mode)
            ReaderTitleBar(activity, state, if (navKind != null) ShowNavAction(showNav) else null, barExpanded)
            // The chips get the mutable states themselves, so a tap on a chip changes what the
            // text below shows.
            if (barExpanded.value) ReaderChips(activity, hebrewUi, state.value.mode, options, textMode, nikkud,
                teamim, byAliyot, week, showHaftarahChooser)
            // The learning tabs appear only while segments is non-null.
            segments.value?.let { LearningToggle(it.picks, it.active, hebrewUi, OpenSegmentAction(activity)) }
            // ReaderScreenContent returns a composable that is called at once. It gets both the
            // shown mode, used for drawing, and the live textMode state, which it can change.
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
        // The dial needs both a mode with a navKind and showNav on. Its two remembered actions
        // keep the same instances across recompositions.
        navKindFor(state.value.mode)?.takeIf { showNav.value }?.let { kind ->
            NavDialOverlay(kind, hebrewUi, parshiyot.value, remember { EnsureParshiyotAction(activity) },
                state.value.openRef, remember { NavigateToAction(activity, showNav) }, HideNavAction(showNav))
        }
        // The chooser opens on the flag or whenever the view model holds choices. With no choices
        // it lists the week's haftarot, or nothing while week is still null.
        if (showHaftarahChooser.value || haftarahChoices.value.isNotEmpty()) HaftarahChooser(activity, hebrewUi,
            haftarahChoices.value.ifEmpty { week.value?.haftarot.orEmpty() }, showHaftarahChooser)
        // textMode.value is read here, not shownTextMode, so TIKKUN and HE both open the sheet in
        // Hebrew; only EN does not.
        commentary.value?.let { CommentarySheet(activity, it, textMode.value != "EN", textSize.value) }
    }
}

/** The bar: close, the title, the tefillah's note as a badge, the dial's button and the chevron. */
@Composable
private fun ReaderTitleBar(
    activity: TextReaderActivity,
    state: State<ReaderViewModel.UiState>,
    showNav: (() -> Unit)?,
    barExpanded: MutableState<Boolean>,
) {
    // The title takes all the width the buttons leave and cuts to one ellipsized line.
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = FinishAction(activity), content = ReaderComposables.closeLabel)
        Text(
            state.value.title,
            color = ACTIVE_GOLD,
            fontSize = 17.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // A null or blank note shows no badge.
        state.value.badgeLabel?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                color = INACTIVE,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 8.dp)
                    .background(Color.White.copy(alpha = 0.12f)).padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
        // With no dial action the button is left out rather than disabled.
        if (showNav != null) TextButton(onClick = showNav, content = ReaderComposables.navIcon)
        // The chevron flips barExpanded; it shows ▴ while expanded and ▾ while folded.
        TextButton(onClick = BarToggleAction(barExpanded)) {
            Text(if (barExpanded.value) "▴" else "▾", color = ACTIVE_GOLD, fontSize = 18.sp)
        }
    }
}
