/*
 * Draws the body of a date-navigation dialog as a Compose column: a two-option calendar toggle, a
 * year row, a three-column month grid and a Today action. The caller owns all state through
 * MutableState holders. The toggle writes hebrewMode and clears typing. The arrows and the typed
 * field write hYear or gYear, depending on the mode, and the caller passes the resulting year back
 * in as the year parameter on the next recomposition. A tapped month is reported through onPick
 * with the mode, year and month, and the Today text only calls onToday.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishDate

import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * Dialog card content: calendar toggle, year selector with arrows, month grid and Today button.
 */
@Composable
internal fun DateNavigatorDialogContent(
    year: Int,
    hebrewUi: Boolean,
    view: CalendarViewModel.View,
    onToday: () -> Unit,
    hebrewMode: MutableState<Boolean>,
    typing: MutableState<Boolean>,
    hYear: MutableState<Int>,
    gYear: MutableState<Int>,
    range: IntRange,
    gematria: HebrewDateFormatter,
    monthFmt: HebrewDateFormatter,
    onPick: (isHebrew: Boolean, y: Int, m: Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xF0262626))
            .padding(18.dp),
    ) {
        // ── Hebrew/Gregorian toggle ────────────────────────────────────────────────
        val entries = listOf(
            true to if (hebrewUi) "עברי" else "Hebrew",
            false to if (hebrewUi) "לועזי" else "Gregorian",
        )
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White.copy(alpha = 0.08f))
                .padding(3.dp)
                .align(Alignment.CenterHorizontally)
        ) {
            // Each entry pairs the hebrewMode value it selects with its label, so an option counts
            // as selected exactly when that value equals the current mode.
            entries.forEach { (isHebrew, label) ->
                val selected = hebrewMode.value == isHebrew
                Text(
                    text = label,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    color = if (selected) Color(0xFF1B1B1B) else INACTIVE,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) ACTIVE_GOLD else Color.Transparent)
                        .clickable {
                            hebrewMode.value = isHebrew
                            // The onCommit of an open year field reads hebrewMode when the edit is
                            // committed, so closing the field here keeps a half-typed year from
                            // landing in the other calendar's holder.
                            typing.value = false
                        }
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                )
            }
        }

        // ── Year row ───────────────────────────────────────────────────────────────
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Both arrows step from the shown year rather than the holder's own value, and they
            // write only the active mode's holder; range is passed only to the typed field.
            YearArrow("−", {
                if (hebrewMode.value) hYear.value = year - 1 else gYear.value = year - 1
            })

            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // Tapping the year label sets typing to true and committing the field sets it back
                // to false, so this box shows either the field or the label, never both.
                if (typing.value) {
                    YearField(
                        year = year,
                        range = range,
                        hebrewUi = hebrewUi,
                        onCommit = { y ->
                            if (hebrewMode.value) hYear.value = y else gYear.value = y
                            typing.value = false
                        }
                    )
                } else {
                    // Gematria letters appear only when the Hebrew calendar and the Hebrew UI are
                    // both active; the Hebrew calendar with an English UI shows plain digits.
                    val yearText = if (hebrewMode.value && hebrewUi) {
                        gematria.formatHebrewNumber(year)
                    } else {
                        year.toString()
                    }
                    Text(
                        text = yearText,
                        color = ACTIVE_GOLD,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clickable { typing.value = true }
                            .padding(horizontal = 18.dp, vertical = 2.dp)
                    )
                }
            }

            YearArrow("+", {
                if (hebrewMode.value) hYear.value = year + 1 else gYear.value = year + 1
            })
        }

        Spacer(Modifier.height(12.dp))

        // ── Month grid ──────────────────────────────────────────────────────────────
        val today = remember { LocalDate.now() }
        // The no-argument JewishDate holds the current date, and remember keeps it and today fixed
        // while this content stays in composition.
        val jd = remember { JewishDate() }

        val months = if (hebrewMode.value) {
            // KosherJava numbers Nissan as 1, Tishrei as 7 and Adar II as 13. Listing from 7 puts
            // the months in year order from Tishrei. A leap year yields 7..12, 13, 1..6, which is
            // 13 months, and any other year yields 12.
            val isJdLeap = JewishDate(year, 7, 1).isJewishLeapYear
            (7..12).toList() + (if (isJdLeap) listOf(13) else emptyList()) + (1..6).toList()
        } else {
            (1..12).toList()
        }
        val monthLabels = months.map { m ->
            m to if (hebrewMode.value) monthFmt.formatMonth(JewishDate(year, m, 1)) else {
                // With a Hebrew UI, Gregorian months get full standalone Hebrew names; otherwise
                // they get short English names such as "Jan".
                val locale = if (hebrewUi) Locale("he") else Locale.ENGLISH
                val style = if (hebrewUi) TextStyle.FULL_STANDALONE else TextStyle.SHORT
                java.time.Month.of(m).getDisplayName(style, locale)
            }
        }

        // Both pairs are compared with (year, m), so a cell is highlighted only when the year and
        // the month both match, never the same month of another year.
        val viewSel = if (hebrewMode.value) view.hYear to view.hMonth else view.gYear to view.gMonth
        val todaySel = if (hebrewMode.value) jd.jewishYear to jd.jewishMonth else today.year to today.monthValue

        // Thirteen Hebrew months chunk into rows of 3, 3, 3, 3 and 1. The last row's two empty
        // weighted spacers keep its single cell at one third of the width.
        monthLabels.chunked(3).forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                row.forEach { (m, label) ->
                    val isView = (year to m) == viewSel
                    val isToday = (year to m) == todaySel
                    val bg = if (isToday) Color.White.copy(alpha = 0.09f) else Color.Transparent
                    val textColor = if (isView) ACTIVE_GOLD else Color.White

                    // The month currently shown gets a gold outline
                    val borderMod = if (isView) {
                        Modifier.border(1.dp, ACTIVE_GOLD, RoundedCornerShape(9.dp))
                    } else Modifier

                    Text(
                        text = label,
                        color = textColor,
                        fontSize = 13.sp,
                        fontWeight = if (isToday || isView) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(9.dp))
                            .background(bg)
                            .then(borderMod)
                            .clickable { onPick(hebrewMode.value, year, m) }
                            .padding(vertical = 9.dp)
                    )
                }
                // If last row is incomplete, add spacers
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }

        Spacer(Modifier.height(8.dp))
        // Today delegates entirely to onToday; this code leaves hebrewMode, typing and the year
        // holders unchanged.
        Text(
            text = if (hebrewUi) "היום" else "Today",
            color = ACTIVE_GOLD,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .clip(RoundedCornerShape(9.dp))
                .clickable { onToday() }
                .padding(horizontal = 18.dp, vertical = 6.dp)
        )
    }
}
