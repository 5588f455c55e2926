/*
 * The month/year navigator that the calendar's title and the month widget's picker open: a dialog
 * around DateNavigatorDialogContent that holds the picker's own state (calendar mode, typing, the
 * Hebrew and Gregorian years shown), its year arrows that repeat while held, the typed-year field,
 * and the small state helpers the navigator's handler classes use.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter

/**
 * Opens on [current]'s mode and years. [onSelect] gets (Hebrew mode, year, month) of a picked
 * month, [onToday] the Today button; both, and a tap outside, are the callers' to close with.
 */
@Composable
fun DateNavigatorDialog(
    current: CalendarViewModel.View,
    hebrew: Boolean,
    onSelect: (Boolean, Int, Int) -> Unit,
    onToday: () -> Unit,
    onDismiss: () -> Unit,
) {
    val hebrewMode = remember { mutableStateOf(current.hebrewMode) }
    val typing = remember { mutableStateOf(false) }
    val hYear = remember { mutableStateOf(current.hYear) }
    val gYear = remember { mutableStateOf(current.gYear) }
    // Years written as Hebrew numerals need geresh marks; month names follow the UI language.
    val gematria = remember { HebrewDateFormatter().apply { isUseGershGershayim = true } }
    val monthFmt = remember(hebrew) { HebrewDateFormatter().apply { isHebrewFormat = hebrew } }
    // A typed year must fall in the same span in either calendar (5000 AM is 1240 CE).
    val range = if (hebrewMode.value) 5000..6999 else 1240..3238
    Dialog(onDismissRequest = onDismiss) {
        DateNavigatorDialogContent(
            year = if (hebrewMode.value) hYear.value else gYear.value,
            hebrewUi = hebrew, view = current, onToday = onToday,
            hebrewMode = hebrewMode, typing = typing, hYear = hYear, gYear = gYear,
            range = range, gematria = gematria, monthFmt = monthFmt, onPick = onSelect,
        )
    }
}

/** A year arrow: steps once on press, then keeps stepping while held. */
@Composable
internal fun YearArrow(label: String, onStep: () -> Unit) {
    // The pointer loop outlives recompositions, so it calls the latest step (which reads the
    // year shown now, not the one at the press).
    val step by rememberUpdatedState(onStep)
    Text(
        label, color = ACTIVE_GOLD, fontSize = 24.sp,
        modifier = Modifier.pointerInput(Unit) { awaitEachGesture { repeatWhileHeld { step() } } }
            .padding(horizontal = 14.dp, vertical = 2.dp),
    )
}

/** The typed year: digits, committed with the keyboard's Done only when inside [range]. */
@Composable
internal fun YearField(year: Int, range: IntRange, hebrewUi: Boolean, onCommit: (Int) -> Unit) {
    var text by remember { mutableStateOf(year.toString()) }
    BasicTextField(
        value = text,
        onValueChange = { t -> text = t.filter { it.isDigit() }.take(4) },
        singleLine = true,
        textStyle = TextStyle(color = ACTIVE_GOLD, fontSize = 24.sp, textAlign = TextAlign.Center),
        cursorBrush = SolidColor(ACTIVE_GOLD),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            text.toIntOrNull()?.takeIf { it in range }?.let(onCommit)
        }),
        decorationBox = { field ->
            // A hint in the UI's language while the field is empty.
            if (text.isEmpty()) Text(if (hebrewUi) "שנה" else "Year", color = INACTIVE, fontSize = 24.sp)
            field()
        },
    )
}

/** Shows the Hebrew calendar in the picker when [on], else the Gregorian one. */
internal fun MutableState<Boolean>.setHebrewMode(on: Boolean) { this.value = on }

/** Opens ([value] true) or closes the typed-year field. */
internal fun MutableState<Boolean>.setTyping(value: Boolean) { this.value = value }

/** Sets [year] as the shown year of the calendar this mode state selects. */
internal fun MutableState<Boolean>.setYear(hYear: MutableState<Int>, gYear: MutableState<Int>, year: Int) {
    if (value) hYear.value = year else gYear.value = year
}

/** Whether this mode state selects the Hebrew calendar. */
internal val MutableState<Boolean>.hebrewMode: Boolean get() = value
