/*
 * The Shabbat share card sheet that the day sheet opens: it keeps the chosen ShareOptions across
 * recreation, renders the card off the main thread whenever the options, the preferences or the
 * date change, and shows ShareCardSheetContent in a bottom sheet, right to left in Hebrew. Also
 * the sheet's colours and its small heading, segmented-choice and switch pieces.
 */
package com.cyvilin.ui.share

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.ShabbatCard
import com.cyvilin.data.UserPreferences
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Accent colour for the primary button, the selected segment, the switch track and the segment
 * borders.
 */
internal val GOLD = Color(0xFFFFD255)
internal val SHEET_BG = Color(0xFF242424)
// White at 70% opacity.
internal val MUTED = Color(0xB3FFFFFF)

/** The options chosen at the sheet's last opening, for the next one. */
private var lastOptions: ShareOptions? = null

@Composable
fun ShareCardSheet(
    date: LocalDate,
    prefs: UserPreferences,
    onManageTimes: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The Activity's context: sharing starts the chooser from it and printing needs the Activity.
    val ctx = LocalContext.current
    // Share and print jobs end with the sheet.
    val scope = rememberCoroutineScope()
    val appHebrew = prefs.language == CalendarLanguage.HEBREW
    val israel = prefs.location == CalendarLocation.ISRAEL
    // (0, 0) marks an unset location, as in ShabbatCard.build.
    val hasCity = prefs.zmanimManualLat != 0.0 || prefs.zmanimManualLng != 0.0
    // The first holy day of the coming run names the saved and printed files.
    val runStart = remember(date, israel) { ShabbatCard.run(date, israel).first() }
    // The card's language starts as the app's; no keys, so a later language change keeps the choice.
    // A later opening starts from the options last chosen.
    val optionsState = rememberSaveable(stateSaver = Saver(ShareOptionsSave(), ShareOptionsRestore())) {
        mutableStateOf(lastOptions ?: ShareOptions(hebrew = appHebrew))
    }
    val printingState = remember { mutableStateOf(false) }
    val options by optionsState
    SideEffect { lastOptions = options }
    val renderedState = produceState<Rendered?>(null, options, prefs, date) {
        // One snapshot of the options, so the background render works on a consistent selection.
        val opts = options
        value = withContext(Dispatchers.Default) { loadRendered(date, prefs, opts) }
    }
    // Null while a newer render is pending, so the actions never send a card drawn for other options.
    val current = renderedState.value.takeIf { it?.options == options }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = SHEET_BG,
        contentColor = Color.White,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        CompositionLocalProvider(
            LocalLayoutDirection provides if (appHebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
        ) {
            ShareCardSheetContent(
                hasCity, optionsState, onManageTimes, appHebrew, renderedState, current,
                printingState, ctx, scope, runStart,
            )
        }
    }
}

@Composable
internal fun Heading(text: String) {
    // Locale.ROOT makes the casing independent of the device locale; Hebrew letters have no case
    // and pass through unchanged.
    Text(
        text.uppercase(Locale.ROOT),
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
        color = MUTED,
        fontSize = 12.sp,
        letterSpacing = 1.sp,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <T> Segmented(
    choices: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
) {
    // The row ensures only one segment shows as selected, with selection decided by equality
    // against selected.
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // itemShape(index, size) rounds only the outer corners of the first and last segments. The
        // empty icon replaces the default checkmark on the selected segment.
        choices.forEachIndexed { index, (value, label) ->
            SegmentedButton(
                selected = value == selected,
                onClick = SegmentedSelectAction(onSelect, value),
                shape = SegmentedButtonDefaults.itemShape(index, choices.size),
                colors = SegmentedButtonDefaults.colors(
                    activeContainerColor = GOLD,
                    activeContentColor = Color.Black,
                    activeBorderColor = GOLD,
                    inactiveContainerColor = Color(0xFF2E2E2E),
                    inactiveContentColor = Color.White,
                    inactiveBorderColor = Color(0xFF444444),
                ),
                icon = {},
            ) { SegmentedLabel(label)() }
        }
    }
}

@Composable
internal fun Toggle(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onChange: (Boolean) -> Unit,
) {
    // The caller's modifier is applied before the vertical padding. Because the switch comes first
    // in the row, it sits on the right in RTL layouts.
    Row(
        modifier = modifier.padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            modifier = Modifier.padding(end = 8.dp),
            enabled = enabled,
            colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = GOLD),
        )
        Text(
            label,
            color = if (enabled) Color.White else MUTED.copy(alpha = 0.4f),
            fontSize = 14.sp,
        )
    }
}

/**
 * Walks up the ContextWrapper chain, because LocalContext can hand back a wrapper around the
 * Activity rather than the Activity itself. Returns null when the chain ends without reaching an
 * Activity. tailrec turns the recursion into a loop.
 */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
