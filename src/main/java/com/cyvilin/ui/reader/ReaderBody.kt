/*
 * The reader's text body: the text cut into headed sections (aliyot, chapters, prayers, dafs, the
 * maftir, the Elul psalms), drawn by ReaderBodyItems, or the scroll's lines by TikkunLazyContent;
 * with the folds, the tap and hold on a verse, the pinch zoom, and the pull past either end that
 * extends the text.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.AliyotPartitioner
import com.cyvilin.data.Chapter
import com.cyvilin.data.DafSequence
import com.cyvilin.data.HebrewVocalization
import com.cyvilin.data.Instructions
import com.cyvilin.data.SefariaText
import com.cyvilin.data.SpecialReading
import com.cyvilin.data.TikkunLayout
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import kotlin.jvm.internal.Ref

private const val GOLD = 0xFFFFD255

@Composable
internal fun ReaderBody(
    text: SefariaText,
    textMode: String,
    nikkud: Boolean,
    teamim: Boolean,
    sizeSp: Float,
    mode: String,
    bookNameEn: String?,
    aliyot: List<String>,
    openAliyah: Int?,
    foldAliyot: Boolean,
    contentId: Long,
    links: List<Pair<String, ReaderLink>>,
    onLink: (ReaderLink) -> Unit,
    maftir: SpecialReading?,
    maftirText: SefariaText?,
    elulText: SefariaText?,
    tikkunLines: List<TikkunLayout.Line>?,
    extendingUp: Boolean,
    extendingDown: Boolean,
    prependedSections: Int,
    onExtendUp: () -> Unit,
    onExtendDown: () -> Unit,
    onPrependConsumed: () -> Unit,
    onZoom: (Float) -> Unit,
    onHoldVerse: ((Int, Int, Int, String) -> Unit)?,
    startRow: Int?,
    onLeave: (mode: String, contentId: Long, row: Int) -> Unit,
) {
    val hebrew = textMode != "EN"
    val tikkun = textMode == "TIKKUN" && tikkunLines != null
    val gematria = remember { HebrewDateFormatter().apply { isUseGershGershayim = false } }
    val sections = remember(text, aliyot, maftirText, elulText, hebrew, mode, bookNameEn) {
        readerSections(text, mode, aliyot, hebrew, bookNameEn, maftir, maftirText, elulText, gematria)
    }
    // Aliyah index → the group its heading opens.
    val aliyahGroups = remember(sections, aliyot) {
        aliyot.indices.map { a -> sections.firstOrNull { it is ReaderSection.Section && it.aliyah == a }?.group ?: -1 }
    }
    val groupCount = sections.maxOfOrNull { it.group + 1 } ?: 0
    val folded = remember(contentId) { mutableStateOf(emptySet<Int>()) }
    val foldedAliyot = remember(contentId, aliyahGroups) {
        val groups = AliyahFolds.initialFolded(groupCount, aliyahGroups, openAliyah, foldAliyot)
        mutableStateOf(aliyahGroups.indices.filter { aliyahGroups[it] in groups }.toSet())
    }
    val flipped = remember(contentId) { mutableStateOf(emptySet<String>()) }
    val head = (if (links.isNotEmpty()) 1 else 0) + (if (extendingUp) 1 else 0)
    val listState = remember(contentId, tikkun, aliyahGroups) {
        val group = AliyahFolds.scrollTarget(aliyahGroups, openAliyah)
        val row = group?.let { g -> sections.indexOfFirst { it.group == g } }?.takeIf { it >= 0 }
        LazyListState(startRow ?: if (tikkun || row == null) 0 else row + head)
    }
    // The row the text is left on, where its learning tab opens again the same day.
    DisposableEffect(listState) { onDispose { onLeave(mode, contentId, listState.firstVisibleItemIndex) } }
    // Rows added above keep the rows in view where they were.
    val rowsBefore = remember(contentId) { Ref.IntRef().apply { element = sections.size } }
    LaunchedEffect(prependedSections, sections.size) {
        if (prependedSections > 0) {
            val added = sections.size - rowsBefore.element
            listState.scrollToItem(prependScrollTarget(listState.firstVisibleItemIndex, added, links.isNotEmpty()))
            onPrependConsumed()
        }
        rowsBefore.element = sections.size
    }
    val pullPx = with(LocalDensity.current) { 72.dp.toPx() }
    val pull = remember { EdgePull(pullPx) }
    val edges = remember(listState, onExtendUp, onExtendDown) {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                when (pull.onDrag(consumed.y, available.y, !listState.canScrollBackward, !listState.canScrollForward)) {
                    1 -> onExtendDown()
                    -1 -> onExtendUp()
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                pull.release()
                return Velocity.Zero
            }
        }
    }
    val haptics = LocalHapticFeedback.current
    // A drag along the fast-scroll track's measured height jumps to the row at that fraction.
    val trackHeight = remember { mutableStateOf(0f) }
    val rows by remember(listState) { derivedStateOf { listState.layoutInfo.totalItemsCount } }
    val scope = rememberCoroutineScope()
    val fastScroll = remember(rows, listState) { FastScrollDragHandler(rows, scope, trackHeight, listState) }
    val modifier = Modifier.fillMaxSize().nestedScroll(edges)
        .pointerInput(onZoom) { awaitEachGesture { awaitZoomGesture(onZoom) } }
    CompositionLocalProvider(LocalLayoutDirection provides if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        if (tikkun) {
            LazyColumn(modifier, listState, content = TikkunLazyContent(extendingUp, tikkunLines!!, extendingDown,
                ACTIVE_GOLD, sizeSp, FontFamily.Serif))
        } else Box(Modifier.fillMaxSize()) {
            LazyColumn(modifier, listState, content = ReaderBodyItems(
                sections, text, hebrew, sizeSp, mode, false, nikkud, teamim, gematria, links, onHoldVerse, onLink,
                flipped, folded, foldedAliyot, prayerFold = mode == "tefillah" && groupCount > 1,
                aliyahFold = aliyot.isNotEmpty(), accent = GOLD, stam = FontFamily.Serif, haptics = haptics,
                extendingUp = extendingUp, extendingDown = extendingDown,
            ))
            // The fast-scroll track, within the text's 16 dp side padding so that it covers no words.
            Box(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(10.dp)
                .onSizeChanged { trackHeight.value = it.height.toFloat() }
                .background(Color.White.copy(alpha = 0.08f))
                .pointerInput(fastScroll) { detectVerticalDragGestures(onVerticalDrag = fastScroll) })
        }
    }
}

/** The text cut into headed groups: by aliyah, by prayer, by chapter, then the maftir and Elul psalms. */
internal fun readerSections(
    text: SefariaText, mode: String, aliyot: List<String>, hebrew: Boolean, bookNameEn: String?,
    maftir: SpecialReading?, maftirText: SefariaText?, elulText: SefariaText?, gematria: HebrewDateFormatter,
): List<ReaderSection> = buildList {
    val book = bookNameEn ?: when (mode) { "tehillim" -> "Psalms"; "daf" -> "DafYomi"; else -> null }
    var g = 0
    fun group(title: String?, verses: List<AliyotPartitioner.TaggedVerse>, mark: Boolean, aliyah: Int? = null,
              extra: Boolean = false, elul: Boolean = false, from: String? = book) {
        if (title != null) add(ReaderSection.Section(title, g, from, aliyah))
        add(ReaderSection.Lines(title.orEmpty(), verses, mark, extra, g, from, aliyah, elul, prayer = mode == "tefillah"))
        g++
    }
    fun tagged(ch: Chapter) = ch.verses.map { AliyotPartitioner.TaggedVerse(ch.number, it) }
    fun num(n: Int) = if (hebrew) gematria.formatHebrewNumber(n) else n.toString()
    val parts = if (aliyot.isNotEmpty()) AliyotPartitioner.partition(text.chapters, aliyot) else emptyList()
    val titles = text.sectionTitles?.takeIf { it.size == text.chapters.size }
    when {
        parts.isNotEmpty() -> parts.forEach {
            group(AliyotPartitioner.aliyahName(it.index, aliyot.size, hebrew), it.verses, true, aliyah = it.index)
        }
        titles != null -> text.chapters.forEachIndexed { i, ch -> group(if (hebrew) titles[i].he else titles[i].en, tagged(ch), false) }
        text.chapters.size > 1 -> text.chapters.forEach { ch ->
            val title = when (mode) {
                "daf" -> DafSequence.ref(ch.number)
                "tehillim" -> if (hebrew) "תהילים ${num(ch.number)}" else "Psalm ${ch.number}"
                else -> if (hebrew) "פרק ${num(ch.number)}" else "Chapter ${ch.number}"
            }
            group(title, tagged(ch), false)
        }
        else -> text.chapters.forEach { group(null, tagged(it), false) }
    }
    maftirText?.let { m ->
        group(maftir?.let { if (hebrew) it.labelHe else it.labelEn } ?: if (hebrew) "מפטיר" else "Maftir",
            m.chapters.flatMap(::tagged), true, extra = true)
    }
    elulText?.let { e ->
        group(if (hebrew) "תהילים לחודש אלול" else "Elul Tehillim", e.chapters.flatMap(::tagged), true,
            extra = true, elul = true, from = "Psalms")
    }
}

/** A group's heading; a tap folds or unfolds the group where folding is on. */
@Composable
internal fun SectionHeader(
    s: ReaderSection.Section, hebrew: Boolean, sizeSp: Float, prayerFold: Boolean, aliyahFold: Boolean,
    accent: Long, stam: FontFamily, foldedAliyot: MutableState<Set<Int>>, folded: MutableState<Set<Int>>,
    gematria: HebrewDateFormatter,
) {
    val isFolded = s.aliyah?.let { it in foldedAliyot.value } ?: (s.group in folded.value)
    val foldable = if (s.aliyah != null) aliyahFold else prayerFold
    val mark = if (!foldable) "" else if (isFolded) "▸ " else "▾ "
    Text(
        mark + s.title,
        color = Color(accent),
        fontSize = (sizeSp * 0.8f).sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = if (hebrew) stam else null,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 4.dp)
            .then(if (foldable) Modifier.clickable(onClick = ToggleSectionFold(s, isFolded, s.group, foldedAliyot, folded))
                  else Modifier),
    )
}

/** A group's verses as one paragraph, each verse annotated so a tap flips it and a hold opens its commentaries. */
@Composable
internal fun VerseBlock(
    section: ReaderSection.Lines, hebrew: Boolean, sizeSp: Float, daf: Boolean, tikkun: Boolean, stam: FontFamily,
    onHoldVerse: ((Int, Int, Int, String) -> Unit)?, foldedAliyot: MutableState<Set<Int>>,
    folded: MutableState<Set<Int>>, flippedVerses: MutableState<Set<String>>, nikkud: Boolean, teamim: Boolean,
    haptics: HapticFeedback,
) {
    val isFolded = section.aliyah?.let { it in foldedAliyot.value } ?: (section.group in folded.value)
    if (isFolded) return
    val gematria = remember { HebrewDateFormatter().apply { isUseGershGershayim = false } }
    val paragraph = remember(section, hebrew, sizeSp, nikkud, teamim, flippedVerses.value) {
        verseParagraph(section, hebrew, sizeSp, daf, nikkud, teamim, flippedVerses.value, gematria)
    }
    val layout = remember { mutableStateOf<TextLayoutResult?>(null) }
    // The gesture layer reads the one list it is given, so the section's own book answers a hold.
    val own = remember(section) { listOf<ReaderSection>(section) }
    Text(
        paragraph,
        color = Color.White,
        fontSize = sizeSp.sp,
        onTextLayout = remember(layout) { ReaderTextLayoutListener(layout) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            .pointerInput(paragraph, onHoldVerse, tikkun) {
                detectReaderTaps(onHoldVerse, layout, paragraph, haptics, own, tikkun, flippedVerses)
            },
    )
}

private val TAGS = Regex("<[^>]*>")

// The verse key is kind:section:chapter:verse; the kind tells groups apart ("e" = the Elul psalms).
private fun verseParagraph(
    section: ReaderSection.Lines, hebrew: Boolean, sizeSp: Float, daf: Boolean, nikkud: Boolean, teamim: Boolean,
    flipped: Set<String>, gematria: HebrewDateFormatter,
): AnnotatedString = buildAnnotatedString {
    val previous = Ref.ObjectRef<Boolean?>()
    val instructionSize = sizeSp * 0.75f
    section.verses.forEachIndexed { i, tv ->
        val key = "${if (section.elul) "e" else "v${section.group}"}:0:${tv.chapter}:${tv.verse.num}"
        val he = (key in flipped) != hebrew
        val raw = if (he) tv.verse.he.ifBlank { tv.verse.en } else tv.verse.en.ifBlank { tv.verse.he }
        val shown = TAGS.replace(if (he) HebrewVocalization.strip(raw, nikkud, teamim) else raw, "")
        pushStringAnnotation("verse", key)
        if (section.prayer) {
            val segs = Instructions.segments(shown, he)
            val first = segs.indexOfFirst { !it.instruction }
            val last = segs.indexOfLast { !it.instruction }
            if (first < 0) {
                line(previous, instructionSize, sizeSp, this, true, InstructionLineBuilder(instructionSize, segs))
            } else {
                if (first > 0) line(previous, instructionSize, sizeSp, this, true, InstructionPrefixLineBuilder(instructionSize, segs, first))
                line(previous, instructionSize, sizeSp, this, false, SegmentRangeLineBuilder(segs, first, last, instructionSize, sizeSp))
                if (last < segs.lastIndex) line(previous, instructionSize, sizeSp, this, true, InstructionSuffixLineBuilder(instructionSize, segs, last))
            }
        } else {
            withStyle(ParagraphStyle(lineHeight = (sizeSp * 1.6f).sp,
                textDirection = if (he) TextDirection.Rtl else TextDirection.Ltr)) {
                if (!daf) withStyle(SpanStyle(color = Color(GOLD), fontSize = (sizeSp * 0.65f).sp)) {
                    fun n(x: Int) = if (he) gematria.formatHebrewNumber(x) else x.toString()
                    val chapterMark = section.markChapters && (i == 0 || tv.verse.num == 1)
                    append(if (chapterMark) "${n(tv.chapter)}:${n(tv.verse.num)} " else "${n(tv.verse.num)} ")
                }
                append(shown)
            }
        }
        pop()
    }
}

/** The link rows above the text: this week's reading, the Megillah, back to today's reading. */
@Composable
internal fun SpecialLinkRows(links: List<Pair<String, ReaderLink>>, onLink: (ReaderLink) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        links.forEach { (label, target) ->
            Text(
                "$label ›",
                color = ACTIVE_GOLD,
                fontSize = 14.sp,
                modifier = Modifier.fillMaxWidth().clickable { onLink(target) }.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
