/*
 * Draws the details bottom sheet for one calendar day: the date and tags, Shabbat candle or
 * havdalah times, the celestial arc, daily learning rows, a collapsible siddur list, personal
 * dates and zmanim. DaySheet reads everything from a DayDetail and UserPreferences. Its taps never
 * start activities directly: they build Intents through daySheetReader, openLearning or
 * openHavdalah and pass them to onOpen. Three pieces of UI state live here: the share-sheet flag,
 * the compass flag and the siddur expand flag. One time formatter, keyed on the time-format
 * preference, serves the Shabbat row and the arc.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.cyvilin.R
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.CelestialArcData
import com.cyvilin.data.DayReadings
import com.cyvilin.data.LearningPick
import com.cyvilin.data.PersonalAgenda
import com.cyvilin.data.PrayerButton
import com.cyvilin.data.PrayerWindows
import com.cyvilin.data.ReaderButtons
import com.cyvilin.data.SegmentPortions
import com.cyvilin.data.ShabbatTimes
import com.cyvilin.data.SiddurGroup
import com.cyvilin.data.SiddurPrayer
import com.cyvilin.data.SiddurSection
import com.cyvilin.data.SpecialReadings
import com.cyvilin.data.TableTexts
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.ZmanimKeys
import com.cyvilin.data.ZmanimTimeFormat
import com.cyvilin.data.section
import com.cyvilin.ui.reader.TextReaderActivity
import com.cyvilin.ui.reader.glyphRes
import com.cyvilin.ui.settings.SettingsActivity
import com.cyvilin.ui.share.ShareCardSheet
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// ---- Day sheet: details for one day (date, holidays, parsha, zmanim) ----
@Composable
fun DaySheet(
    d: CalendarViewModel.DayDetail,
    hebrew: Boolean,
    prefs: UserPreferences,
    onDismiss: () -> Unit,
    onOpen: (Intent) -> Unit,
) {
    // Captured once so that click handlers below can build Intents outside composition.
    val context = LocalContext.current
    // Plain remember, so the compass closes if the screen is recreated; showShare uses
    // rememberSaveable and survives recreation.
    val showCompass = remember { mutableStateOf(false) }
    var showShare by rememberSaveable { mutableStateOf(false) }
    // The share sheet is emitted before the day sheet; its "manage times" action opens the
    // Settings route named "shul_times".
    if (showShare) {
        ShareCardSheet(
            date = d.date, prefs = prefs,
            onManageTimes = { onOpen(SettingsActivity.newRouteIntent(context, "shul_times")) },
            onDismiss = { showShare = false },
        )
    }
    // The flag alone is not enough: the compass needs coordinates, so it stays hidden on days
    // without a location even if the arc's tap set the flag.
    if (showCompass.value && d.hasLocation) {
        MizrachCompassDialog(d.latitude, d.longitude, isHebrew = hebrew, onDismiss = { showCompass.value = false })
    }
    // Everything inside, including Row child order and the siddur arrow glyph, follows
    // right-to-left layout when Hebrew is on.
    CompositionLocalProvider(LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        val dismissSource = remember { MutableInteractionSource() }
        // Full-screen translucent backdrop with no ripple; any tap that reaches it dismisses the
        // sheet, and the sheet sits at the bottom.
        Box(
            modifier = Modifier.fillMaxSize().background(Color(0x66000000))
                .clickable(interactionSource = dismissSource, indication = null, onClick = onDismiss),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The sheet gets its own no-op clickable so taps inside it are consumed and never
            // reach the backdrop's onDismiss.
            val sheetSource = remember { MutableInteractionSource() }
            // The panel takes 68% of the screen height and scrolls, so long zmanim lists stay
            // reachable.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.68f)
                    .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp))
                    .background(Color(0xE0141414))
                    .clickable(interactionSource = sheetSource, indication = null, onClick = {}) // swallow taps inside the sheet
                    .verticalScroll(rememberScrollState())
                    .padding(18.dp)
            ) {
                Text(d.info.hebrewDateString, fontSize = 22.sp, color = Color.White)
                Text(d.weekday + " · " + d.info.gregorianDateString, color = INACTIVE, fontSize = 13.sp)

                // listOfNotNull drops absent parts. For example, no holiday, parsha "Noach" and no
                // omer gives just "Noach" in English and "פרשת Noach" in Hebrew.
                val tags = listOfNotNull(
                    d.info.holidayName,
                    d.info.parshaName?.let { name -> if (hebrew) "פרשת $name" else name },
                    d.info.omerText,
                )
                // The tag line is omitted entirely when all three parts are null.
                if (tags.isNotEmpty()) {
                    Text(tags.joinToString(" · "), modifier = Modifier.padding(top = 6.dp), color = ACTIVE_GOLD, fontSize = 14.sp)
                }

                // Shabbat candle lighting / havdalah.
                // The formatter is rebuilt only when the time-format preference changes. For
                // example, 18:42 prints as "6:42 PM" in twelve-hour mode and "18:42" otherwise,
                // using the default locale and zone.
                val timeFormat = remember(prefs.zmanimTimeFormat) {
                    SimpleDateFormat(if (prefs.zmanimTimeFormat == ZmanimTimeFormat.TWELVE_HOUR) "h:mm a" else "HH:mm", Locale.getDefault())
                }
                // shownTimes is true only when a candle or havdalah row was actually drawn. The
                // eve branch is tested first, so a day flagged as both eve and Shabbat/Yom Tov
                // shows candle lighting. A null time in the chosen branch gives false and does not
                // fall through to the next branch.
                val shownTimes = d.shabbatTimes?.let { st ->
                    when {
                        st.isErevShabbat || st.isErevYomTov -> st.candleLighting?.let { candle ->
                            val formatted = timeFormat.format(candle)
                            Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The label text depends on whether candles are lit from an
                                // existing flame.
                                val label = ShabbatTimes.candles(hebrew, st.fromExistingFlame)
                                Text(
                                    "$label ${ShabbatTimes.formatCandleLighting(hebrew, formatted)}",
                                    modifier = Modifier.weight(1f, fill = false),
                                    color = ACTIVE_GOLD, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                )
                                // Same action as the fallback link below: it opens the share
                                // sheet.
                                ShareIcon(hebrew) { showShare = true }
                            }
                            true
                        } ?: false
                        st.isShabbat || st.isYomTov -> st.havdalah?.let { hav ->
                            val havFormatted = timeFormat.format(hav)
                            // The second havdalah time is optional; when absent, null is passed on
                            // and formatHavdalah decides the wording.
                            val rtFormatted = st.havdalahRt?.let { timeFormat.format(it) }
                            // Havdalah row — tapping it opens the havdalah text.
                            Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "🍷 ${ShabbatTimes.formatHavdalah(hebrew, havFormatted, rtFormatted)}  ›",
                                    modifier = Modifier.weight(1f, fill = false).clickable { openHavdalah(onOpen, context, prefs) },
                                    color = ACTIVE_GOLD, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                )
                                ShareIcon(hebrew) { showShare = true }
                            }
                            true
                        } ?: false
                        else -> false
                    }
                } ?: false
                // No candle/havdalah times shown → offer the share sheet instead.
                if (!shownTimes) {
                    Text(
                        (if (hebrew) "שיתוף זמני שבת" else "Share Shabbat times") + "  ›",
                        modifier = Modifier.padding(top = 4.dp)
                            .clickable { showShare = true }.padding(vertical = 4.dp),
                        color = ACTIVE_GOLD, fontSize = 14.sp,
                    )
                }

                // Celestial arc.
                d.celestialArc?.let { liveArc(it, d.latitude, d.longitude, hebrew) }?.let { arcData ->
                    Spacer(Modifier.height(10.dp))
                    // Drawn only when the day has arc data; liveArc may keep replacing it while
                    // the screen is started. Negative latitude marks the southern hemisphere for
                    // the view.
                    CelestialArcView(
                        arcData = arcData,
                        moonInfo = d.moonInfo,
                        birkatHaLevana = d.birkatHaLevana,
                        isHebrew = hebrew,
                        southern = d.latitude < 0,
                        formatTime = { timeFormat.format(it) },
                        // Mizrach compass for the location.
                        onOpenCompass = ShowCompassOnTap(showCompass),
                        onOpenBirkatHaLevana = BirkatHalevanaOpen(onOpen, prefs, hebrew, context),
                    )
                }

                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), thickness = 0.5.dp, color = Color.White.copy(alpha = 0.15f))

                // Daily learning rows, in the order chosen in Settings.
                // "Today" is decided by the date.
                val isToday = d.date == LocalDate.now()
                // LocalDate.toString gives ISO form, for example "2024-03-15", which the reader
                // receives as its learning date.
                val learnDate = d.date.toString()
                val parsha = d.parsha
                // The preferred order of picks is filtered here, with isToday passed in, so the
                // row set can differ between today and other days.
                val picks = SegmentPortions.daySheetRows(prefs.orderedPicks(), isToday)
                // Special readings (today's reading, megillah) go at their place in the order.
                val special = d.special
                // The special rows are drawn just before the pick at this index, or after all
                // picks when it equals picks.size (see the line after the loop). For example, with
                // picks [TEHILIM, PORTION, DAF], index 1 places them between Tehillim and Parsha,
                // and index 3 places them after Daf. Any other value means they are not drawn.
                val specialAt = SegmentPortions.daySheetSpecialIndex(picks)
                // Portion and Haftarah both need the parsha, so a loading or offline note is shown
                // once for the pair rather than once per row.
                var statusShown = false
                picks.forEachIndexed { i, pick ->
                    if (i == specialAt) SpecialRows(special, hebrew, picks, onOpen, d, learnDate, context, prefs)
                    // This when is an expression, so it must cover every LearningPick; a new pick
                    // needs a label here.
                    val label = when (pick) {
                        LearningPick.TEHILIM -> if (hebrew) "תהילים יומי" else "Daily Tehillim"
                        LearningPick.PORTION -> if (hebrew) "פרשה" else "Parsha"
                        LearningPick.HAFTARAH -> if (hebrew) "הפטרה" else "Haftarah"
                        LearningPick.TANYA -> if (hebrew) "תניא" else "Tanya"
                        LearningPick.DAF -> if (hebrew) "דף יומי" else "Daf Yomi"
                    }
                    when (pick) {
                        LearningPick.TEHILIM -> LinkRow(
                            label,
                            ReaderButtons.tehillimLabel(d.tehillim, hebrew),
                            pick.glyphRes(),
                        ) { openLearning(onOpen, hebrew, d, learnDate, context, prefs, pick) }
                        // While loading, or when no parsha arrived, only the status note appears
                        // and neither row is drawn.
                        LearningPick.PORTION, LearningPick.HAFTARAH ->
                            if (d.parshaLoading || parsha == null) {
                                // Loading / offline status, shown once.
                                if (!statusShown) {
                                    Text(
                                        if (d.parshaLoading) {
                                            if (hebrew) "טוען פרשה…" else "Loading parsha…"
                                        } else {
                                            if (hebrew) "אין חיבור לאינטרנט" else "No internet connection"
                                        },
                                        color = INACTIVE, fontSize = 12.sp,
                                    )
                                    statusShown = true
                                }
                            } else if (pick == LearningPick.PORTION) {
                                // The row shows the parsha name in the chosen language.
                                LinkRow(label, if (hebrew) parsha.nameHe else parsha.nameEn, pick.glyphRes()) {
                                    openLearning(onOpen, hebrew, d, learnDate, context, prefs, pick)
                                }
                            } else {
                                // Haftarah row only when there is a haftarah label.
                                SegmentPortions.haftarahLabel(special, parsha, hebrew)?.let { name ->
                                    LinkRow(label, name, pick.glyphRes()) {
                                        openLearning(onOpen, hebrew, d, learnDate, context, prefs, pick)
                                    }
                                }
                            }
                        // These rows show no value text; the reader gets the date and segment name
                        // to decide the content.
                        LearningPick.TANYA, LearningPick.DAF ->
                            LinkRow(label, "", pick.glyphRes()) {
                                openLearning(onOpen, hebrew, d, learnDate, context, prefs, pick)
                            }
                    }
                }
                // Covers the case where the special rows belong after the last pick.
                if (specialAt == picks.size) SpecialRows(special, hebrew, picks, onOpen, d, learnDate, context, prefs)

                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), thickness = 0.5.dp, color = Color.White.copy(alpha = 0.15f))

                // Siddur: the day's prayer windows plus the table texts, grouped below.
                val prayerWindows = remember(
                    d.date, d.latitude, d.longitude,
                    prefs.location, prefs.candleLightingOffsetMinutes,
                    prefs.havdalahOpinion, prefs.prayerButtons,
                ) {
                    // A position of exactly 0,0 is treated as no location and yields no prayer
                    // windows. The remember keys rerun this only when the date, coordinates or a
                    // relevant preference changes.
                    if (d.latitude == 0.0 && d.longitude == 0.0) emptyList()
                    else runCatching {
                        // The day is computed from local noon so the instant lies well inside the
                        // intended civil date in the default zone.
                        val zone = TimeZone.getDefault()
                        val noon = Date.from(d.date.atTime(12, 0).atZone(zone.toZoneId()).toInstant())
                        PrayerWindows.windowsFor(
                            day = noon, latitude = d.latitude, longitude = d.longitude, timeZone = zone,
                            israel = prefs.location == CalendarLocation.ISRAEL,
                            candleLightingOffsetMinutes = prefs.candleLightingOffsetMinutes,
                            havdalahOpinion = prefs.havdalahOpinion,
                        ).filter {
                            // Kiddush is never listed here, and only buttons whose key is enabled
                            // in preferences remain. distinctBy keeps the first window for each
                            // button. Any exception in the calculation yields an empty list
                            // through getOrDefault.
                            it.button != PrayerButton.KIDDUSH && prefs.prayerButtons.contains(it.button.key)
                        }.distinctBy { it.button }
                    }.getOrDefault(emptyList())
                }
                // Only siddur sections whose key the user enabled are passed to the table-text
                // builder.
                val enabledSections = SiddurSection.entries
                    .filter { prefs.siddurSections.contains(it.key) }.toSet()
                // Shabbat times are passed only for today; on other days the builder receives
                // null. The current clock time and sunrise are passed as well.
                val tableRows = TableTexts.rowsFor(
                    times = d.shabbatTimes?.takeIf { isToday },
                    now = Date(), sunrise = d.sunrise,
                    yomKippur = d.yomKippur, tonightYomTov = d.tonightYomTov,
                    todayYomTov = d.todayYomTov, tonightRoshHashanah = d.tonightRoshHashanah,
                    enabled = enabledSections,
                )
                // Each entry pairs a prayer with its tap action. Sorting by the SiddurPrayer
                // ordinal interleaves prayer windows and table texts in enum order, and the stable
                // sort keeps insertion order among equal prayers.
                val entries = buildList<Pair<SiddurPrayer, () -> Unit>> {
                    prayerWindows.forEach { w ->
                        val prayer = SiddurPrayer.of(w.button)
                        add(prayer to SiddurPrayerOpen(prayer, hebrew, w, prefs, onOpen, context))
                    }
                    tableRows.forEach { row ->
                        add(SiddurPrayer.of(row.section()) to SiddurTableOpen(hebrew, row, prefs, onOpen, context))
                    }
                }.sortedBy { it.first.ordinal }
                if (entries.isNotEmpty()) {
                    // Collapsed by default; the state is saveable, so expansion survives
                    // recreation.
                    var open by rememberSaveable { mutableStateOf(false) }
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { open = !open }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(painterResource(R.drawable.ic_glyph_siddur), null, Modifier.size(18.dp), tint = ACTIVE_GOLD)
                        Spacer(Modifier.width(8.dp))
                        Text(if (hebrew) "סידור" else "Siddur", modifier = Modifier.weight(1f), color = ACTIVE_GOLD, fontSize = 14.sp)
                        // Open shows a down arrow; closed points toward the line's end, left in
                        // Hebrew and right otherwise.
                        Text(if (open) "▾" else if (hebrew) "◂" else "▸", color = ACTIVE_GOLD, fontSize = 14.sp)
                    }
                    // Groups appear in SiddurGroup enum order, and a group with no entries gets no
                    // heading.
                    if (open) SiddurGroup.entries.forEach { group ->
                        val groupEntries = entries.filter { it.first.group == group }
                        if (groupEntries.isNotEmpty()) {
                            Text(
                                if (hebrew) group.labelHe else group.labelEn,
                                modifier = Modifier.padding(top = 6.dp, bottom = 2.dp),
                                color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp,
                            )
                            groupEntries.forEach { (prayer, fn) ->
                                LinkRow("${prayer.emoji}  ${prayer.label(hebrew)}", "", null, fn)
                            }
                        }
                    }
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), thickness = 0.5.dp, color = Color.White.copy(alpha = 0.15f))
                }

                // Personal agenda: custom dates on this day.
                if (d.personal.isNotEmpty()) {
                    // The heading and lines appear only when the day has personal agenda items;
                    // the add link below is always shown.
                    Text(
                        if (hebrew) "תאריכים אישיים" else "Personal dates",
                        color = ACTIVE_GOLD, fontSize = 14.sp,
                    )
                    d.personal.forEach { agendaItem ->
                        Text(
                            PersonalAgenda.line(agendaItem, hebrew),
                            modifier = Modifier.padding(vertical = 3.dp),
                            color = Color.White, fontSize = 14.sp,
                        )
                    }
                }
                // Add a personal date on the tapped day.
                Text(
                    if (hebrew) "+ הוספת תאריך אישי ביום זה" else "+ Add a personal date on this day",
                    modifier = Modifier.fillMaxWidth()
                        // Settings opens the editor pre-filled on the tapped day's Hebrew date.
                        .clickable(onClick = PersonalDateOpen(d, onOpen, context))
                        .padding(vertical = 8.dp),
                    color = ACTIVE_GOLD, fontSize = 13.sp,
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), thickness = 0.5.dp, color = Color.White.copy(alpha = 0.15f))

                // Without a location, a hint to set a city is shown before whatever zmanim the
                // detail carries.
                if (!d.hasLocation) {
                    Text(if (hebrew) "הגדר עיר בהגדרות לזמני היום" else "Set a city in Settings to see zmanim",
                        color = INACTIVE, fontSize = 12.sp)
                }
                d.zmanim.forEach { z ->
                    // Havdalah rows (havdalah_rt too) tap open the havdalah
                    // text, like the Shabbat havdalah line above.
                    val isHavdalah = z.key == "havdalah" || z.key == "havdalah_rt"
                    // Only havdalah rows get a clickable; others stay plain so taps on them do
                    // nothing.
                    val rowMod = Modifier.fillMaxWidth().let {
                        if (isHavdalah) it.clickable { openHavdalah(onOpen, context, prefs) } else it
                    }
                    // Name takes the remaining width and the time sits at the end; havdalah names
                    // are gold and get a chevron.
                    Row(modifier = rowMod.padding(vertical = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text(
                            if (hebrew) ZmanimKeys.hebrewName(z.key) else z.displayName,
                            modifier = Modifier.weight(1f),
                            color = if (isHavdalah) ACTIVE_GOLD else INACTIVE, fontSize = 13.sp,
                        )
                        Text(
                            z.timeString + if (isHavdalah) "  ›" else "",
                            color = Color.White, fontSize = 13.sp,
                        )
                    }
                }
            }
        }
    }
}

/** Ticks a live arc while the lifecycle is at least STARTED; an arc that
 *  isn't live is returned as is. */
@Composable
private fun liveArc(arc: CelestialArcData, lat: Double, lng: Double, hebrew: Boolean): CelestialArcData {
    // The lifecycle owner is read here because the producer coroutine cannot read composition
    // locals.
    val owner = LocalLifecycleOwner.current
    // Starts from the given arc and restarts whenever the arc, coordinates or language change. A
    // non-live arc is never updated. For a live one, repeatOnLifecycle runs liveArcLoop only while
    // the owner is at least STARTED, cancels it when stopped and restarts it on return.
    val live by produceState(arc, arc, lat, lng, hebrew) {
        if (!arc.isLive) return@produceState
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            liveArcLoop(this@produceState, arc, lat, lng, hebrew)
        }
    }
    return live
}

/**
 * 48dp touch target around a 20dp icon; the content description follows the language.
 */
@Composable
private fun ShareIcon(hebrew: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(48.dp)) {
        Icon(
            Icons.Default.Share, if (hebrew) "שיתוף זמני שבת" else "Share Shabbat times",
            modifier = Modifier.size(20.dp), tint = ACTIVE_GOLD,
        )
    }
}

/** Open the havdalah text in the user's nusach and language —
 *  one path for the Shabbat-times row and the havdalah zman rows. */
internal fun openHavdalah(onOpen: (Intent) -> Unit, context: Context, prefs: UserPreferences) {
    // Built by TextReaderActivity's own helper rather than daySheetReader, passing nusach and
    // language only.
    onOpen(TextReaderActivity.havdalahIntent(context, prefs.nusach, prefs.language))
}

/** Open a reading row with the day's learning date and Elul refs. */
internal fun openLearning(
    onOpen: (Intent) -> Unit, hebrew: Boolean, detail: CalendarViewModel.DayDetail, learnDate: String,
    context: Context, prefs: UserPreferences, pick: LearningPick,
) {
    // Opens the reader in "learning" mode with an empty ref and no cantillation. The Elul ref
    // defaults to "" when null, and the segment is the enum name, for example "TANYA".
    val title = if (hebrew) pick.labelHe else pick.labelEn
    onOpen(daySheetReader(context, prefs, "learning", "", title, false, detail.elulRef ?: "", advancedDate = learnDate, segment = pick.name))
}

/** "Today's reading" and Megillah rows for a day with special readings. */
@Composable
private fun SpecialRows(
    special: DayReadings?, hebrew: Boolean, picks: List<LearningPick>,
    onOpen: (Intent) -> Unit, detail: CalendarViewModel.DayDetail, learnDate: String,
    context: Context, prefs: UserPreferences,
) {
    // No special readings means neither the today's reading row nor the Megillah row.
    if (special == null) return
    // If the user has a Portion pick, tapping goes through the same learning path as that row.
    // Otherwise it opens the Torah reading, or the maftir when that is missing, in "parsha" mode
    // with its aliyot; if both are null the tap does nothing.
    if (SegmentPortions.hasTodaysReading(special)) {
        val title = if (hebrew) special.nameHe else special.nameEn
        LinkRow(if (hebrew) "קריאת היום" else "Today's reading", title, null) {
            if (picks.contains(LearningPick.PORTION)) {
                openLearning(onOpen, hebrew, detail, learnDate, context, prefs, LearningPick.PORTION)
            } else {
                (special.torah ?: special.maftir)?.let { reading ->
                    onOpen(daySheetReader(context, prefs, "parsha", reading.ref, title, false, aliyot = reading.aliyot))
                }
            }
        }
    }
    // The Megillah row appears whenever the day has a megillah, independent of the today's reading
    // row.
    special.megillah?.let { megillah ->
        val megTitle = if (hebrew) megillah.labelHe else megillah.labelEn
        LinkRow(if (hebrew) "מגילה" else "Megillah", megTitle, null) {
            // The megillah's ref is converted by SpecialReadings before being passed as the
            // reader's ref.
            onOpen(daySheetReader(context, prefs, "parsha", SpecialReadings.megillahRef(megillah.ref), megTitle, false))
        }
    }
}

/**
 * Builds the TextReaderActivity Intent shared by every reading row. Nikkud is always on,
 * cantillation is set by the caller, and the diaspora flag comes from the location preference.
 */
internal fun daySheetReader(
    context: Context,
    prefs: UserPreferences,
    mode: String,
    ref: String,
    title: String,
    showCantillation: Boolean,
    elulRef: String = "",
    aliyot: List<String> = emptyList(),
    advancedDate: String = "",
    segment: String = "",
): Intent = Intent(context, TextReaderActivity::class.java).apply {
    putExtra("mode", mode)
    putExtra("ref", ref)
    putExtra("title", title)
    putExtra("lang", prefs.language.name)
    putExtra("nikkud", true)
    putExtra("teamim", showCantillation)
    putExtra("diaspora", prefs.location == CalendarLocation.DIASPORA)
    putExtra("elul_ref", elulRef)
    putExtra("advanced_date", advancedDate)
    // segment is added only when non-empty, so non-learning openings carry no segment extra.
    if (segment.isNotEmpty()) putExtra("segment", segment)
    // The list is copied into an ArrayList because putStringArrayListExtra takes that type; an
    // empty list is still sent.
    putStringArrayListExtra("aliyot", ArrayList(aliyot))
}

@Composable
private fun LinkRow(label: String, value: String, @DrawableRes glyph: Int? = null, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (glyph != null) {
            Icon(painterResource(glyph), null, Modifier.size(18.dp), tint = ACTIVE_GOLD)
            Spacer(Modifier.width(8.dp))
        }
        Text(label, modifier = Modifier.weight(1f), color = ACTIVE_GOLD, fontSize = 14.sp)
        Text(value, color = Color.White, fontSize = 14.sp)
        Text("  ›", color = ACTIVE_GOLD, fontSize = 16.sp)
    }
}
