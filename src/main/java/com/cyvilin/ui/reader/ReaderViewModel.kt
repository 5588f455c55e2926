/*
 * The text reader's view model: what the reader shows (UiState), the open commentary
 * (CommentaryState) and the week's haftarot (WeekInfo), and the reader's actions. The loading
 * paths themselves live in the extension files (ReaderViewModelLoad, ReaderViewModelOpenSegment,
 * LoadDaf, ExtendWindow, FetchCombinedTexts, FetchSpansTexts, LoadComments*).
 */
package com.cyvilin.ui.reader

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyvilin.data.Commentaries
import com.cyvilin.data.LearningPick
import com.cyvilin.data.Nusach
import com.cyvilin.data.ParshaRef
import com.cyvilin.data.PrayerButton
import com.cyvilin.data.Reading
import com.cyvilin.data.ReaderWindow
import com.cyvilin.data.ReaderWindows
import com.cyvilin.data.SectionTitle
import com.cyvilin.data.SefariaRepository
import com.cyvilin.data.SefariaText
import com.cyvilin.data.SegmentPortion
import com.cyvilin.data.SpecialReading
import com.cyvilin.data.SpecialReadings
import com.cyvilin.data.TableText
import com.cyvilin.data.TableTexts
import com.cyvilin.data.Tefillot
import com.cyvilin.data.TikkunLayout
import com.cyvilin.data.TikkunLayoutRepository
import com.cyvilin.data.TorahNavigation
import com.cyvilin.data.TorahNavigationRepository
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.data.chitasAdvancedDate
import java.time.LocalDate
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

class ReaderViewModel(app: Application) : AndroidViewModel(app) {

    /** What the reader shows; the first five fields are given by position in LoadDaf. */
    data class UiState(
        val loading: Boolean = true,
        /** "offline" when the text couldn't be fetched. */
        val error: String? = null,
        val title: String = "",
        val text: SefariaText? = null,
        val mode: String = "",
        val unavailable: Boolean = false,
        /** The English book the verses come from, for commentaries and the window. */
        val book: String? = null,
        val aliyot: List<String> = emptyList(),
        val openAliyah: Int? = null,
        val foldAliyot: Boolean = false,
        /** A new id for each text shown, so each keeps its own scroll place. */
        val contentId: Long = 0,
        val maftir: SpecialReading? = null,
        val maftirText: SefariaText? = null,
        val elulText: SefariaText? = null,
        val tikkunLines: List<TikkunLayout.Line>? = null,
        val extendingUp: Boolean = false,
        val extendingDown: Boolean = false,
        val prependedChapters: Int = 0,
        val weeklyAlternative: SegmentPortion.Text? = null,
        val megillah: SpecialReading? = null,
        /** The special reading to return to from its weekly alternative. */
        val specialReturn: SegmentPortion.Text? = null,
        val openRef: String = "",
        /** The tefillah's note, shown as a badge. */
        val badgeLabel: String? = null,
        /** The row a learning tab's text opens at: where the tab was left earlier the same day. */
        val startRow: Int? = null,
    )

    data class CommentaryState(
        val loading: Boolean = true,
        val commentators: List<Commentaries.Commentator> = emptyList(),
        val expanded: Set<String> = emptySet(),
        val texts: Map<String, List<Commentaries.Entry>> = emptyMap(),
        val failed: Set<String> = emptySet(),
        val error: String? = null,
    )

    /** The week's parsha and its haftarot, for the haftarah chooser. */
    data class WeekInfo(val parsha: ParshaRef, val haftarot: List<Reading>)

    internal val repo = SefariaRepository(app)
    internal val tikkunRepo = TikkunLayoutRepository(app)
    private val prefsRepo = UserPreferencesRepository(app)
    private val navRepo = TorahNavigationRepository(app)
    private val ids = ContentIds()

    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state
    val commentary = MutableStateFlow<CommentaryState?>(null)
    val week = MutableStateFlow<WeekInfo?>(null)
    val parshiyot = MutableStateFlow<Map<String, List<TorahNavigation.Parsha>>>(emptyMap())
    val haftarahChoices = MutableStateFlow<List<Reading>>(emptyList())
    /** The learning tabs; null outside learning mode. */
    val segments = MutableStateFlow<SegmentState?>(null)

    internal var window: ReaderWindow? = null
    internal var loadedKey: String? = null
    internal var generation = 0
    internal var weeklyCache: ParshaRef? = null
    internal var dailyCache: ParshaRef? = null
    internal var tomorrowCache: ParshaRef? = null
    internal var diasporaPref = false
    internal var hebrewTitles = false
    internal var latestPrefs: UserPreferences? = null
    internal var started = false
    internal val saved = SegmentStore<Int>()
    internal var pinnedDate: LocalDate? = null
    // The special reading shown last, to return to from its weekly alternative.
    private var shownSpecial: SegmentPortion.Text? = null
    // The learning tab being opened, until its text is shown; and each tab's text by its scroll
    // key, the only text whose place the tab keeps.
    private var openingTab: LearningPick? = null
    private val tabTexts = HashMap<LearningPick, String>()
    private var job: Job? = null

    init {
        viewModelScope.launch { prefsRepo.preferences.collect(PreferencesCollector(this@ReaderViewModel)) }
    }

    /** Opens what the intent asks for; later calls (a recreated activity) keep what is shown. */
    fun start(
        mode: String, ref: String, title: String, hebrew: Boolean, diaspora: Boolean, elulRef: String,
        aliyot: List<String>, segment: String?, advancedDate: String?, note: String?,
    ) {
        if (started) return
        started = true
        diasporaPref = diaspora
        hebrewTitles = hebrew
        pinnedDate = advancedDate?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // The learning picks and the nusach come from the settings, so they are read first.
        viewModelScope.launch {
            if (latestPrefs == null) latestPrefs = prefsRepo.preferences.first()
            open(mode, ref, title, hebrew, diaspora, elulRef, aliyot, segment, note)
        }
    }

    private fun open(
        mode: String, ref: String, title: String, hebrew: Boolean, diaspora: Boolean, elulRef: String,
        aliyot: List<String>, segment: String?, note: String?,
    ) {
        when (mode) {
            "learning", "chitas" -> {
                val picks = latestPrefs?.orderedPicks() ?: LearningPick.values().toList()
                val pick = SegmentState.openingPick(mode, segment, picks)
                segments.value = SegmentState(picks, pick)
                openSegment(pick)
            }
            // The day sheet names a prayer button or a table text; the siddur gives their refs.
            "siddur" -> {
                val nusach = latestPrefs?.nusach ?: Nusach.ASHKENAZ
                val button = PrayerButton.values().firstOrNull { it.key == ref }
                val table = TableText.values().firstOrNull { it.name == ref }
                when {
                    button != null -> load("tefillah", Tefillot.refsFor(button, nusach, null).joinToString(Tefillot.REF_SEPARATOR),
                        title, diaspora, note = TableTexts.noteForPrayer(button, null, nusach, hebrew))
                    table != null -> Tefillot.tableRefs(table, nusach).let {
                        load("tefillah", it.refs.joinToString(Tefillot.REF_SEPARATOR), title, diaspora,
                            note = TableTexts.noteFor(it.shownFrom, hebrew))
                    }
                    else -> show(UiState(loading = false, unavailable = true, title = title, mode = mode))
                }
            }
            else -> load(mode, ref, title, diaspora, elulRef, aliyot, note = note?.takeIf { it.isNotBlank() })
        }
    }

    internal fun show(s: UiState) {
        val id = ids.next()
        val tab = openingTab
        openingTab = null
        if (tab != null) tabTexts[tab] = SegmentState.scrollKey(s.mode, id)
        _state.value = s.copy(contentId = id, startRow = tab?.let { saved.restore(it) })
    }

    /** Keeps the row a learning tab's text is left on, so the tab opens there again the same day. */
    fun leaveText(mode: String, contentId: Long, row: Int) {
        val pick = SegmentState.pickForMode(mode) ?: return
        if (tabTexts[pick] == SegmentState.scrollKey(mode, contentId)) saved.save(pick, row)
    }

    /** The day the learning is due: after nightfall it is already tomorrow's. */
    internal fun advancedToday(): LocalDate =
        LocalDate.parse(chitasAdvancedDate(Date(), TimeZone.getDefault(), null))

    internal fun onPicks(picks: List<LearningPick>) {
        segments.value = segments.value?.withPicks(picks)
    }

    fun load(
        mode: String, ref: String, title: String, diaspora: Boolean, elulRef: String = "",
        aliyot: List<String> = emptyList(), trimLast: Boolean = false, fallbackRef: String = "",
        openAliyah: Int? = null, specialBanner: SegmentPortion.Text? = null, note: String? = null,
        specialReturn: SegmentPortion.Text? = null,
    ) {
        shownSpecial = specialBanner
        launchLoad {
            loadReader(title, aliyot, mode, ref, diaspora, trimLast, specialBanner, specialReturn,
                openAliyah, fallbackRef, elulRef, note)
        }
    }

    // One load at a time: a newer one cancels the older and drops its extensions.
    private fun launchLoad(block: suspend () -> Unit) {
        job?.cancel()
        generation++
        window = null
        commentary.value = null
        _state.value = _state.value.copy(loading = true)
        job = viewModelScope.launch { block() }
    }

    fun openSegment(pick: LearningPick) {
        val date = pinnedDate ?: advancedToday()
        // Another day's week, day and texts are not this one's.
        if (saved.onDay(date)) { weeklyCache = null; dailyCache = null; tomorrowCache = null; tabTexts.clear() }
        openingTab = pick
        segments.value = segments.value?.showing(pick)
        shownSpecial = null
        val label = if (hebrewTitles) pick.labelHe else pick.labelEn
        launchLoad { openSegmentBody(pick, date, label, SegmentState.modeFor(pick)) }
    }

    fun togglePick(pick: LearningPick) {
        viewModelScope.launch { prefsRepo.toggleLearningPick(pick) }
    }

    fun setTextSize(sp: Float) {
        viewModelScope.launch { prefsRepo.updateReaderTextSize(sp) }
    }

    /** The spans of a reading joined with "||", fetched together, with their window and heRef. */
    internal suspend fun fetchSpans(ref: String): Result<Pair<ReaderWindow, String>> = runCatching {
        val refs = ref.split(Tefillot.REF_SEPARATOR)
        val texts = fetchSpansTexts(refs, this).map { it.getOrThrow() }
        ReaderWindows.fromSpans(refs, texts) to texts.joinToString(", ") { it.heRef }
    }

    /**
     * The refs joined with "||" as one text, siddur specs expanded to their sections. Prayers
     * ([capped]) read the cache first, as the prefetch fills it, and fetch fewer at a time.
     */
    internal suspend fun fetchCombined(ref: String, capped: Boolean): Result<SefariaText> = runCatching {
        val refs = ref.split(Tefillot.REF_SEPARATOR).flatMap { repo.expandRefs(it).getOrThrow() }
        val texts = fetchCombinedTexts(refs, Semaphore(if (capped) 3 else 6), cacheFirst = capped).getOrThrow()
        SefariaText(
            texts.first().heRef, texts.flatMap { it.chapters },
            if (texts.size > 1) texts.map { SectionTitle(it.heRef, it.heRef) } else null,
        )
    }

    fun extendUp() = extend(down = false)

    fun extendDown() = extend(down = true)

    private fun extend(down: Boolean) {
        val w = window ?: return
        val s = _state.value
        if (s.extendingUp || s.extendingDown) return
        _state.value = if (down) s.copy(extendingDown = true) else s.copy(extendingUp = true)
        val gen = ++generation
        viewModelScope.launch { extendWindow(w, down, gen) }
    }

    fun consumedPrepend() {
        _state.value = _state.value.copy(prependedChapters = 0)
    }

    fun openLink(link: ReaderLink) {
        val s = _state.value
        when (link) {
            ReaderLink.WEEKLY -> s.weeklyAlternative?.let {
                load("parsha", it.ref, it.title, diasporaPref, aliyot = it.aliyot, openAliyah = it.openAliyah,
                    specialReturn = shownSpecial)
            }
            ReaderLink.MEGILLAH -> s.megillah?.let {
                load("parsha", SpecialReadings.megillahRef(it.ref), if (hebrewTitles) it.labelHe else it.labelEn, diasporaPref)
            }
            ReaderLink.RETURN -> s.specialReturn?.let {
                load(it.mode, it.ref, it.title, diasporaPref, aliyot = it.aliyot, openAliyah = it.openAliyah,
                    specialBanner = it)
            }
        }
    }

    /** A pick from the navigation dial; a daf range comes as "first-last" daf indices. */
    fun navigateTo(mode: String, ref: String, title: String, aliyot: List<String>) {
        segments.value = segments.value?.showing(SegmentState.pickForMode(mode))
        if (mode == "daf") {
            val a = ref.substringBefore('-').toIntOrNull() ?: return
            val b = ref.substringAfter('-', ref).toIntOrNull() ?: a
            launchLoad { loadDaf(a..b, title) }
        } else {
            load(mode, ref, title, diasporaPref, aliyot = aliyot)
        }
    }

    fun openHaftarah(reading: Reading, hebrewUi: Boolean) {
        haftarahChoices.value = emptyList()
        load("haftarah", reading.dottedRef, if (hebrewUi) reading.nameHe else reading.nameEn, diasporaPref)
    }

    /** Between the week's parsha and its haftarah. */
    fun toggleMode(hebrewUi: Boolean) {
        viewModelScope.launch {
            val p = weeklyCache ?: repo.currentParsha(diasporaPref).getOrNull()?.also { weeklyCache = it } ?: return@launch
            week.value = WeekInfo(p, p.haftarot)
            if (_state.value.mode == "haftarah") {
                segments.value = segments.value?.showing(LearningPick.PORTION)
                load("parsha", p.sefariaRef, if (hebrewUi) p.nameHe else p.nameEn, diasporaPref, aliyot = p.aliyot)
            } else {
                segments.value = segments.value?.showing(LearningPick.HAFTARAH)
                p.haftarot.firstOrNull()?.let { openHaftarah(it, hebrewUi) }
            }
        }
    }

    fun ensureParshiyot(bookEn: String) {
        if (bookEn in parshiyot.value) return
        viewModelScope.launch {
            val list = runCatching { navRepo.parshiyot(bookEn) }.getOrDefault(emptyList())
            if (list.isNotEmpty()) parshiyot.value = parshiyot.value + (bookEn to list)
        }
    }

    /** Lists the commentators on a verse (from the links endpoint). */
    fun openCommentary(sectionIdx: Int, chapter: Int, verse: Int, book: String, hebrew: Boolean) {
        val ref = Commentaries.verseRef(book, chapter, verse) ?: return
        commentary.value = CommentaryState()
        viewModelScope.launch {
            val result = runCatching { Commentaries.parseLinks(repo.httpGet(Commentaries.linksUrl(ref))) }
            commentary.value = commentary.value?.let(OpenCommentaryUpdate(result.getOrDefault(emptyList()), result))
        }
    }

    /** Opens or closes one commentator; opening loads its texts once. */
    fun toggleCommentator(titleEn: String) {
        val cs = commentary.value ?: return
        if (titleEn in cs.expanded) {
            commentary.value = cs.copy(expanded = cs.expanded - titleEn)
            return
        }
        // One commentator open at a time.
        commentary.value = cs.copy(expanded = setOf(titleEn))
        val c = cs.commentators.firstOrNull { it.titleEn == titleEn } ?: return
        if (titleEn in cs.texts) return
        viewModelScope.launch {
            val results = loadCommentsResults(c, this@ReaderViewModel)
            val entries = results.mapNotNull { it.getOrNull() }
            commentary.value = commentary.value?.let(LoadCommentsUpdate(entries, results, c))
        }
    }

    fun closeCommentary() {
        commentary.value = null
    }
}
