/*
 * Renders a go-to overlay for the reader: a selector row of books or groups on top, and below it
 * either a parsha list or a rotary dial. The number chosen on the dial becomes a reference string
 * that is passed to onPick. NavDialOverlay keeps all selection state in saveable variables and
 * branches on NavKind. BooksRow measures the labels with a TextMeasurer and uses fitFontSp to
 * choose one or two rows and a font size, then draws chips through BooksChip and NavChip.
 * RotaryDial keeps its own saved value, which the overlay re-seeds by wrapping it in key(...) on
 * the current selection; backdrop taps call onDismiss while panel taps are absorbed.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.NavBooks
import com.cyvilin.data.TorahNavigation
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Largest font size (in 0.5sp steps, from [maxSp] down to [minSp]) whose total width fits, or null. */
fun fitFontSp(availablePx: Float, totalAt: (Float) -> Float, maxSp: Float = 15f, minSp: Float = 11f): Float? {
    // Walks down from maxSp in half-sp steps and returns the first size whose total fits, so the
    // result is the largest fitting size on that grid. With the defaults it tries nine sizes: 15,
    // 14.5 … 11. If totalAt(13f) is 298 with 300 pixels available and every larger size overflows,
    // it returns 13. If maxSp is below minSp the loop never runs and the result is null.
    var sp = maxSp
    while (sp >= minSp) {
        // The test uses <=, so a total exactly equal to the available width counts as fitting.
        if (totalAt(sp) <= availablePx) return sp
        sp -= 0.5f
    }
    // Null tells the caller that even minSp overflows, and BooksRow then tries two rows.
    return null
}

/* ── Book selector: one vs two balanced rows, size-adaptive font ─────── */

@Composable
private fun BooksRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // cacheSize 32 lets repeated measurements of the same labels at the same sizes come from the
    // measurer's cache during the size search.
    val measurer = rememberTextMeasurer(cacheSize = 32)
    val density = LocalDensity.current
    val chipPad = 4.dp
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val availablePx = with(density) { maxWidth.toPx() }
        // The layout is recomputed only when the width, the label list, the density or the font
        // scale changes. Each recomputation may measure every label at up to nine sizes for each
        // row mode.
        val layout = remember(availablePx, labels, density.density, density.fontScale) {
            // This is the chip's horizontal padding on both sides plus two extra pixels, added to
            // each chip's measured text width.
            val padPx = with(density) { (chipPad * 2).toPx() } + 2f
            // Width of the wider of the two rows at a given font size.
            fun rowMax(split: Int, sp: Float): Float {
                // The first split labels form the top row and the rest form the bottom row. Two
                // rows fit only if the wider row fits, so this maximum is what fitFontSp tests.
                val need = needWidths(labels, measurer, padPx, sp)
                return maxOf(need.take(split).sum(), need.drop(split).sum())
            }
            // One row is tried first, and the sum of all chip widths must fit the full width.
            val oneRowSp = fitFontSp(availablePx, { sp -> needWidths(labels, measurer, padPx, sp).sum() })
            if (oneRowSp != null) BooksLayout(oneRowSp, false, needWidths(labels, measurer, padPx, oneRowSp))
            else {
                // The top row takes the extra label when the count is odd: 5 labels give split 3,
                // so rows of 3 and 2, while 4 labels give 2 and 2.
                val split = (labels.size + 1) / 2
                // If two rows still overflow at 11sp, the minimum size is used anyway and the
                // weighted chips share whatever width there is.
                val twoRowSp = fitFontSp(availablePx, { sp -> rowMax(split, sp) }) ?: 11f
                // Widths are measured again at the chosen size, so the BooksLayout carries the
                // per-chip widths for that size along with the split.
                BooksLayout(twoRowSp, true, needWidths(labels, measurer, padPx, twoRowSp), split)
            }
        }
        val fontSize = layout.sp.sp
        // Both branches give each chip the weight at its own index in layout.weights, so the same
        // index numbering drives selection in either layout.
        if (!layout.twoRows) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                for (i in labels.indices) BooksChip(labels, selected, layout, fontSize, chipPad, onSelect, i)
            }
        } else {
            val split = layout.split
            Column {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    for (i in 0 until split) BooksChip(labels, selected, layout, fontSize, chipPad, onSelect, i)
                }
                // Each row fills the width on its own, so a row's weights are shared only among
                // that row's chips.
                Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                    for (i in split until labels.size) BooksChip(labels, selected, layout, fontSize, chipPad, onSelect, i)
                }
            }
        }
    }
}

/**
 * Gives the chip at index its weight from the precomputed layout and reports the index, not the
 * label, to onSelect. It must be called inside a Row because Modifier.weight belongs to RowScope.
 */
@Composable
private fun RowScope.BooksChip(
    labels: List<String>,
    selected: Int,
    layout: BooksLayout,
    fontSize: TextUnit,
    chipPad: Dp,
    onSelect: (Int) -> Unit,
    index: Int,
) {
    NavChip(
        label = labels[index],
        active = index == selected,
        modifier = Modifier.weight(layout.weights[index]),
        fontSize = fontSize,
        horizontalPadding = chipPad,
        onClick = { onSelect(index) },
    )
}

/** Width each chip needs at a given font size, padding included. */
internal fun needWidths(
    labels: List<String>,
    measurer: TextMeasurer,
    padPx: Float,
    sp: Float,
): List<Float> = labels.map { l ->
    val textW = measurer.measure(
        l,
        TextStyle(fontSize = sp.sp, fontWeight = FontWeight.Medium),
        maxLines = 1,
    ).size.width
    // The label is measured as one line in the Medium weight that NavChip draws with, so the width
    // matches the drawn label. padPx is then added per chip.
    textW + padPx
}

/**
 * Draws one selectable pill. The active chip uses ACTIVE_GOLD text with a faint gold fill and
 * border, and an inactive chip uses INACTIVE text with no background.
 */
@Composable
internal fun NavChip(
    label: String,
    active: Boolean,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 15.sp,
    horizontalPadding: Dp = 12.dp,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    val tint = if (active) ACTIVE_GOLD else INACTIVE
    val highlight = if (active) {
        Modifier
            .background(ACTIVE_GOLD.copy(alpha = 0.16f))
            .border(1.dp, ACTIVE_GOLD.copy(alpha = 0.5f), shape)
    } else Modifier
    // Modifier order matters here. clip comes before the highlight so the fill is rounded, and
    // clickable wraps the padding so the whole pill is the tap target. The caller's modifier, such
    // as a Row weight, goes outermost.
    Text(
        text = label,
        modifier = modifier
            .clip(shape)
            .then(highlight)
            .clickable(onClick = onClick)
            .padding(horizontal = horizontalPadding, vertical = 7.dp),
        color = tint,
        fontSize = fontSize,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}

/**
 * Draws a 46dp gold-ringed circle. Its 12dp side padding lies outside the clip and the click area,
 * so only the circle responds to taps.
 */
@Composable
private fun NavGoButton(onGo: () -> Unit) {
    Box(
        Modifier
            .padding(horizontal = 12.dp)
            .size(46.dp)
            .clip(CircleShape)
            .border(1.5.dp, ACTIVE_GOLD, CircleShape)
            .clickable(onClick = onGo),
        contentAlignment = Alignment.Center,
    ) { Text("↵", color = ACTIVE_GOLD, fontSize = 24.sp) }
}

/** Go-to overlay: pick a book, then a chapter (or parsha) to open. */
@Composable
fun NavDialOverlay(
    kind: NavKind,
    hebrew: Boolean,
    parshiyot: Map<String, List<TorahNavigation.Parsha>>,
    ensureParshiyot: (String) -> Unit,
    startRef: String?,
    onPick: (mode: String, ref: String, title: String, aliyot: List<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // One formatter is kept for the composable's lifetime and is used only to render numbers as
    // Hebrew numerals.
    val gematria = remember { HebrewDateFormatter() }
    val isTorah = kind == NavKind.TORAH
    // Selection indices survive configuration changes. The overlay starts at Torah book index 0 in
    // parsha mode.
    var bookIdx by rememberSaveable { mutableStateOf(0) }
    var byParsha by rememberSaveable { mutableStateOf(true) }

    // This is computed for every kind, but only the Torah branch reads it.
    val book = TorahNavigation.BOOKS[bookIdx]
    // Asks the caller to load parshiyot for the current book while the parsha list is showing. The
    // effect restarts when book.en changes or when the parsha view re-enters composition, and the
    // list stays a spinner until parshiyot holds that book.
    if (isTorah && byParsha) LaunchedEffect(book.en) { ensureParshiyot(book.en) }

    // In Hebrew mode, dial labels and display text use gematria numerals; otherwise they use
    // decimal digits such as 15.
    fun num(n: Int): String = if (hebrew) gematria.formatHebrewNumber(n) else n.toString()

    // Split a resume ref into its (group, book, chapter) start indices.
    val prophetStart = remember(startRef) { startRef?.let { NavBooks.locateProphet(it) } }
    // Each locator runs again only when startRef changes. A null startRef leaves all three results
    // null, so the indices below use their defaults.
    val tanyaStart = remember(startRef) { startRef?.let { NavBooks.locateTanya(it) } }
    val dafStart = remember(startRef) { startRef?.let { NavBooks.locateDaf(it) } }
    // Without a prophet start ref, the group selector opens at index 1, not 0.
    var groupIdx by rememberSaveable { mutableStateOf(prophetStart?.first ?: 1) }   // grouped books
    var prophetIdx by rememberSaveable { mutableStateOf(prophetStart?.second ?: 0) }
    var partIdx by rememberSaveable { mutableStateOf(tanyaStart?.first ?: 0) }      // tanya
    var sederIdx by rememberSaveable { mutableStateOf(dafStart?.first ?: 0) }       // talmud
    var masechetIdx by rememberSaveable { mutableStateOf(dafStart?.second ?: 0) }

    // Draws a full-screen translucent scrim. Tapping it outside the panel calls onDismiss, and no
    // ripple shows because indication is null.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xB3000000))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Hebrew mode lays out the whole panel right to left, so rows of chips start at the right
        // edge.
        CompositionLocalProvider(
            LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
        ) {
            // The panel takes 90% of the width and is centred by the surrounding Box.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    // Swallow taps so they don't reach the dismissing backdrop.
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {},
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Each kind sets its own selector and dial range. Every kind ends by calling
                // onPick with the reader's mode, a dotted ref (a daf range for the Talmud), the
                // title and the parsha's aliyot, through the NavDial*Pick classes.
                if (kind == NavKind.TORAH) {
                    // Parsha/Chapter toggle, then the list or the rotary dial.
                    val labels = TorahNavigation.BOOKS.map { if (hebrew) it.he else it.en }
                    // Choosing a Torah book keeps the parsha or chapter mode. In chapter mode, the
                    // key on bookIdx below restarts the dial at chapter 1.
                    BooksRow(labels, bookIdx) { bookIdx = it }
                    Row(
                        modifier = Modifier.padding(top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        NavChip(if (hebrew) "פרשה" else "Parsha", byParsha) { byParsha = true }
                        NavChip(if (hebrew) "פרק" else "Chapter", !byParsha) { byParsha = false }
                    }
                    Spacer(Modifier.height(10.dp))
                    if (byParsha) {
                        // Null means this book's parshiyot have not arrived yet, so a progress
                        // indicator shows instead of the list. An empty list shows no rows.
                        val parshaList = parshiyot[book.en]
                        if (parshaList == null) {
                            CircularProgressIndicator(
                                modifier = Modifier.padding(24.dp), color = ACTIVE_GOLD,
                            )
                        } else LazyColumn(
                            Modifier.fillMaxHeight(0.55f).fillMaxWidth(),
                        ) {
                            items(parshaList) { p ->
                                Text(
                                    text = if (hebrew) p.he else p.en,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable(onClick = NavDialParshaPick(onPick, p, hebrew))
                                        .padding(vertical = 10.dp, horizontal = 16.dp),
                                    color = Color.White,
                                    fontSize = 15.sp,
                                )
                            }
                        }
                    } else {
                        // key(bookIdx): re-seed the dial's remembered value when the book changes.
                        key(bookIdx) { RotaryDial(
                            min = 1,
                            max = book.chapters,
                            initial = 1,
                            label = { num(it) },
                            onGo = ChapterPick(onPick, book, hebrew, gematria),
                        ) }
                    }
                } else if (kind == NavKind.PROPHETS) {
                    val groups = NavBooks.PROPHETS
                    val labels = groups.map { if (hebrew) it.he else it.en }
                    // Switching group resets the book to the group's first entry, since the old
                    // index may not exist in the new group.
                    BooksRow(labels, groupIdx) { groupIdx = it; prophetIdx = 0 }
                    Spacer(Modifier.height(8.dp))
                    // The group's books, four per row.
                    val gBooks = groups[groupIdx].books
                    // Books are laid out in chunks of four. The index i is rebuilt from row and
                    // column, so row 1, column 2 maps to gBooks[6].
                    gBooks.chunked(4).forEachIndexed { rowIdx, row ->
                        Row(
                            Modifier.fillMaxWidth().padding(top = if (rowIdx == 0) 0.dp else 4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            row.forEachIndexed { col, bk ->
                                val i = rowIdx * 4 + col
                                NavChip(
                                    label = if (hebrew) bk.he else bk.en,
                                    active = i == prophetIdx,
                                    modifier = Modifier.weight(1f),
                                    fontSize = 13.sp,
                                    horizontalPadding = 2.dp,
                                ) { prophetIdx = i }
                            }
                            // Weighted empty spacers fill out a short last row, so its chips keep
                            // the same quarter width as chips in full rows.
                            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    // coerceIn keeps the saved index within the current group's book list.
                    val book = gBooks[prophetIdx.coerceIn(0, gBooks.size - 1)]
                    // Resume only when both group and book match the start ref.
                    val initialCh = if (prophetStart != null &&
                        prophetStart.first == groupIdx && prophetStart.second == prophetIdx) prophetStart.third else 1
                    // Keying on both indices recreates the dial whenever the group or book
                    // changes. Its saved value then restarts at initialCh instead of keeping the
                    // previous book's chapter.
                    key(groupIdx, prophetIdx) { RotaryDial(
                        min = 1,
                        max = book.chapters,
                        initial = initialCh,
                        label = { num(it) },
                        onGo = NavDialHaftarahPick(onPick, book, hebrew, gematria),
                    ) }
                } else if (kind == NavKind.TANYA) {
                    val parts = NavBooks.TANYA
                    val labels = parts.map { if (hebrew) it.he else it.en }
                    // Changing the part resets nothing here; the dial is re-seeded by key(partIdx)
                    // below.
                    BooksRow(labels, partIdx) { partIdx = it }
                    Spacer(Modifier.height(14.dp))
                    val part = parts[partIdx]
                    // The resumed chapter applies only while the selected part is the one startRef
                    // points to; any other part starts at 1.
                    val initialCh = if (tanyaStart != null && tanyaStart.first == partIdx) tanyaStart.second else 1
                    key(partIdx) { RotaryDial(
                        min = 1, max = part.chapters, initial = initialCh,
                        label = { num(it) },
                        onGo = NavDialTanyaPick(onPick, part, hebrew, gematria),
                    ) }
                } else if (kind == NavKind.TALMUD) {
                    val groups = NavBooks.TALMUD
                    val labels = groups.map { if (hebrew) it.he else it.en }
                    // As with the prophet groups, changing seder sends the tractate selection back
                    // to index 0.
                    BooksRow(labels, sederIdx) { sederIdx = it; masechetIdx = 0 }
                    Spacer(Modifier.height(8.dp))
                    // The seder's tractates, four per row.
                    val gBooks = groups[sederIdx].books
                    gBooks.chunked(4).forEachIndexed { rowIdx, row ->
                        Row(
                            Modifier.fillMaxWidth().padding(top = if (rowIdx == 0) 0.dp else 4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            row.forEachIndexed { col, bk ->
                                val i = rowIdx * 4 + col
                                NavChip(
                                    label = if (hebrew) bk.he else bk.en,
                                    active = i == masechetIdx,
                                    modifier = Modifier.weight(1f),
                                    fontSize = 13.sp,
                                    horizontalPadding = 2.dp,
                                ) { masechetIdx = i }
                            }
                            // These spacers keep a short last row of tractates at the same column
                            // widths as full rows.
                            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    // coerceIn keeps the saved tractate index within this seder's list.
                    val book = gBooks[masechetIdx.coerceIn(0, gBooks.size - 1)]
                    // Refs starting with neither prefix are Bavli, picked by daf; Mishnah and
                    // Yerushalmi by chapter. Either way the pick opens the daf sequence's range.
                    val isDaf = !book.ref.startsWith("Mishnah ") && !book.ref.startsWith("Jerusalem Talmud ")
                    // Resume at the leading number after the tractate name in the start ref.
                    val initialCh = if (dafStart != null && dafStart.first == sederIdx &&
                        dafStart.second == masechetIdx && startRef != null) {
                        // Strips the tractate ref from the front of startRef and reads the leading
                        // digits. For the ref followed by " 14b", rest is "14b" and the dial opens
                        // at 14. If there are no leading digits, it falls back to book.first.
                        val rest = startRef.drop(book.ref.length).trim()
                        rest.takeWhile { it.isDigit() }.toIntOrNull() ?: book.first
                    } else book.first
                    // The dial's range starts at book.first rather than 1, so both the lower clamp
                    // and the arc's zero point follow the tractate's first number.
                    key(sederIdx, masechetIdx) { RotaryDial(
                        min = book.first,
                        max = book.chapters,
                        initial = initialCh,
                        label = { num(it) },
                        onGo = NavDialDafPick(book, isDaf, hebrew, onPick, gematria),
                    ) }
                } else if (kind == NavKind.TEHILLIM) {
                    // Tehillim has no selector row and no resume position, only this heading.
                    Text(
                        text = if (hebrew) "תהילים" else "Tehillim",
                        color = ACTIVE_GOLD,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                    // The range is fixed at 1 to 150.
                    RotaryDial(
                        min = 1,
                        max = 150,
                        initial = 1,
                        label = { num(it) },
                        onGo = NavDialPsalmPick(onPick, hebrew, gematria),
                    )
                }
            }
        }
    }
}

/** Circular dial: drag around the ring to change the value, tap the number or the button to go. */
@Composable
private fun RotaryDial(
    min: Int,
    max: Int,
    initial: Int,
    label: (Int) -> String,
    onGo: (Int) -> Unit,
) {
    // The value is clamped into range once, when it is first created. Because it is saved, callers
    // can reset it only by changing the surrounding key.
    var value by rememberSaveable { mutableStateOf(initial.coerceIn(min, max)) }
    // acc holds the fractional steps carried between drag events. It is not saved, since it
    // matters only during a drag.
    var acc by remember { mutableStateOf(0f) }
    // lastAngle is the previous touch angle in degrees; null means no reference angle has been
    // recorded yet in the current drag.
    var lastAngle by remember { mutableStateOf<Float?>(null) }
    // Drag sensitivity depends on the size of the inclusive range; for example, 1..150 passes 150.
    val stepsPerTurn = TorahNavigation.dialStepsPerTurn(max - min + 1)
    val ringColor = Color.White.copy(alpha = 0.35f)
    Box(Modifier.size(230.dp), contentAlignment = Alignment.Center) {
        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(min, max) {
                    // lastAngle is cleared at the start and end of each drag, so a drag's first
                    // move only records a reference angle and changes nothing.
                    detectDragGestures(
                        onDragStart = { lastAngle = null },
                        onDragEnd = { lastAngle = null },
                        onDrag = { change, _ ->
                            change.consume()
                            val center = Offset(size.width / 2f, size.height / 2f)
                            val d = change.position - center
                            val angle = Math.toDegrees(atan2(d.y, d.x).toDouble()).toFloat()
                            val prev = lastAngle
                            lastAngle = angle
                            if (prev != null) {
                                // Shortest angular step, accumulated into whole value steps.
                                var delta = angle - prev
                                // Wraps a jump across the ±180° seam: moving from 170° to -170°
                                // gives a raw delta of -340, which becomes +20.
                                if (delta > 180f) delta -= 360f
                                if (delta < -180f) delta += 360f
                                // Angles come from screen coordinates with y pointing down, so
                                // clockwise motion gives a positive delta and raises the value.
                                // With stepsPerTurn of 36, a 10° move adds 1.0 to acc.
                                acc += delta * stepsPerTurn / 360f
                                // toInt truncates toward zero, so both directions keep their
                                // fractional remainder: acc of -1.4 gives steps -1 and leaves
                                // -0.4.
                                val steps = acc.toInt()
                                if (steps != 0) {
                                    acc -= steps
                                    // Clamping means turning past max does not wrap around to min,
                                    // and further turning at either end is discarded.
                                    value = (value + steps).coerceIn(min, max)
                                }
                            }
                        },
                    )
                },
        ) {
            // The ring's 10dp stroke is centred on this radius, so the 14dp inset leaves the
            // ring's outer edge 9dp inside the canvas.
            val radius = size.minDimension / 2f - 14.dp.toPx()
            val center = Offset(size.width / 2f, size.height / 2f)
            drawCircle(color = ringColor, radius = radius, center = center, style = Stroke(10.dp.toPx()))
            // Sets the share of the range drawn as a gold arc, running clockwise from 12 o'clock.
            // For 1..50 at value 25, the sweep is 24 × 360 / 49 ≈ 176°. coerceAtLeast(1) avoids
            // dividing by zero when min equals max, which gives a sweep of 0.
            val sweep = (value - min) * 360f / (max - min).coerceAtLeast(1)
            drawArc(
                color = ACTIVE_GOLD,
                startAngle = -90f,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2, radius * 2),
                style = Stroke(10.dp.toPx()),
            )
            // Draws 24 ticks every 15°, starting at 3 o'clock. They run from 16dp to 9dp inside
            // the radius, just inside the ring's inner edge at radius minus 5dp.
            for (i in 0 until 24) {
                val inner = radius - 16.dp.toPx()
                val outer = radius - 9.dp.toPx()
                val a = (i / 24f * 2f * PI.toFloat()).toDouble()
                drawLine(
                    color = Color.White.copy(alpha = 0.25f),
                    start = Offset(center.x + cos(a).toFloat() * inner, center.y + inner * sin(a).toFloat()),
                    end = Offset(center.x + cos(a).toFloat() * outer, center.y + outer * sin(a).toFloat()),
                    strokeWidth = 2.dp.toPx(),
                )
            }
        }
        // The Box centres the number and its controls over the dial.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Tapping the number goes to the current value, the same as the centre button.
            Text(
                text = label(value),
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { onGo(value) },
                color = Color.White,
                fontSize = 40.sp,
            )
            // The -/go/+ controls keep left-to-right order in both languages.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(
                    Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Minus and plus change the value by one and clamp it to the range, without
                    // touching the drag accumulator.
                    Text(
                        text = "−",
                        modifier = Modifier
                            .clickable { value = (value - 1).coerceIn(min, max) }
                            .padding(horizontal = 14.dp),
                        color = INACTIVE,
                        fontSize = 26.sp,
                    )
                    NavGoButton { onGo(value) }
                    Text(
                        text = "+",
                        modifier = Modifier
                            .clickable { value = (value + 1).coerceIn(min, max) }
                            .padding(horizontal = 14.dp),
                        color = INACTIVE,
                        fontSize = 26.sp,
                    )
                }
            }
        }
    }
}
