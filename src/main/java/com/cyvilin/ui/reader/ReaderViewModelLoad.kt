package com.cyvilin.ui.reader

import com.cyvilin.data.ChitasSections
import com.cyvilin.data.ReaderWindow
import com.cyvilin.data.ReaderWindows
import com.cyvilin.data.SefariaText
import com.cyvilin.data.SegmentPortion
import com.cyvilin.data.TanyaSpan
import com.cyvilin.data.TikkunLayout

internal suspend fun ReaderViewModel.loadReader(
    rawTitle: String,
    presetAliyot: List<String>,
    mode: String,
    rawRef: String,
    diaspora: Boolean,
    trimLast: Boolean,
    rawSpecial: SegmentPortion.Text?,
    rawSpecialReturn: SegmentPortion.Text?,
    rawOpenAliyah: Int?,
    fallbackRef: String,
    elulRef: String,
    note: String?,
) {
    var title = rawTitle
    var aliyot = presetAliyot
    var ref = rawRef
    // A parsha opened without a ref reads the current week's parsha.
    if (mode == "parsha" && ref.isBlank()) {
        val p = repo.currentParsha(diaspora).getOrNull()
        if (p == null) {
            // Shown with rawTitle, since no parsha was found to supply a title.
            show(ReaderViewModel.UiState(loading = false, error = "offline", title = rawTitle, mode = mode))
            return
        }
        ref = p.sefariaRef
        aliyot = p.aliyot
        title = title.ifBlank { p.heRef }
    }
    // Parsha and haftarah key on their book, the ref's prefix before the first '.'.
    var book: String? = if (mode == "parsha" || mode == "haftarah") {
        // With no '.', the default "" makes book null. For example, "Genesis.1.1-6.8" keys
        // "Genesis".
        ref.substringBefore('.', "").takeIf { it.isNotBlank() }
    } else {
        null
    }
    // A parsha or haftarah ref made of several leaves joined with "||" is fetched as
    // spans, which also pin the reader window; every other ref goes through
    // fetchCombined, capped for tefillah.
    var win: ReaderWindow? = null
    val fetched: Result<SefariaText> = if ((mode == "parsha" || mode == "haftarah") && ref.contains("||")) {
        fetchSpans(ref).map { (w, ch) ->
            win = w
            SefariaText(ch, w.chapters)
        }
    } else {
        fetchCombined(ref, capped = mode == "tefillah")
    }
    var special = rawSpecial
    var specialReturn = rawSpecialReturn
    // The special's weekly alternative, only when its ref is the fallback ref.
    val pesach = special?.weeklyAlternative?.takeIf { it.ref == fallbackRef }
    var openAliyah = rawOpenAliyah

    // When the parsha fetch failed, the weekly alternative is loaded instead and the
    // original special is kept as the regular one.
    var fet = fetched
    if (mode == "parsha" && pesach != null && fet.isFailure) {
        val pres = repo.fetchText(pesach.ref)
        if (pres.isSuccess) {
            ref = pesach.ref
            title = pesach.title
            aliyot = pesach.aliyot
            openAliyah = pesach.openAliyah
            special = null
            specialReturn = rawSpecial
            // The alternative comes from fetchText, not spans, so it carries no span window and
            // may get tikkun lines.
            win = null
            book = ref.substringBefore('.', "").takeIf { it.isNotBlank() }
            loadedKey = null
            fet = pres
        }
    }

    // A Tanya ref that failed or has no verses falls back to a distinct fallback ref,
    // which is then read without the last-chapter trim.
    var trimEff = trimLast
    // The `!= false` also takes the fallback when the fetch failed, since getOrNull gives null. A
    // fetch with no chapters counts as empty because `all` is true on an empty list.
    if (mode == "tanya" && fallbackRef.isNotBlank() && fallbackRef != ref && fet.getOrNull()?.chapters?.all { it.verses.isEmpty() } != false) {
        val nxt = repo.fetchText(fallbackRef)
        if (nxt.isSuccess) {
            ref = fallbackRef
            trimEff = false
            fet = nxt
        }
    }

    // onFailure is inline, so this return leaves loadReader and nothing after it is shown.
    fet.onFailure {
        show(ReaderViewModel.UiState(loading = false, error = "offline", title = title, mode = mode, book = book, aliyot = aliyot, badgeLabel = note))
        return
    }
    // Cannot throw here, since every failure has already returned above.
    val text = fet.getOrThrow()

    val extracted = ChitasSections.lessonAfterTrim(text, trimEff)
    // A span window is kept; otherwise one is derived from the ref, except for a
    // Tanya ref that is not a single chapter.
    val spanWin = win
    // The window is derived from the trimmed lesson, not the raw text.
    val resolvedWin = spanWin ?: if (mode == "tanya" && !isTanyaChapterRef(ref)) null else ReaderWindows.fromRef(ref, extracted)
    window = resolvedWin
    // A span window keys the book on its single distinct book, or on none.
    if (spanWin != null) book = spanWin.spanBooks?.distinct()?.singleOrNull()
    // Tanya without a window keys the book on its node title.
    if (mode == "tanya" && resolvedWin == null) book = TanyaSpan.nodeTitle(ref)
    // The extra Tehillim text, best-effort.
    val tehillimText = if (mode == "tehillim" && elulRef.isNotBlank()) repo.fetchText(elulRef).getOrNull() else null
    // Tikkun lines only for a parsha opened without a span window, over the window's Torah range:
    // a whole chapter ("Genesis.1", the dial's pick) names no verses of its own.
    val tikkunRange = if (mode == "parsha" && spanWin == null) {
        resolvedWin?.let { ReaderWindows.torahRange(it) }?.let { TikkunLayout.parseTorahRef(it) }
    } else {
        null
    }
    val tikkun = tikkunRange?.let { tikkunRepo.linesFor(it) }
    // The special's maftir; its text is fetched as spans for a parsha, best-effort.
    val maftirPortion = special?.maftir
    val maftirText = if (mode == "parsha") {
        maftirPortion?.let { fetchSpans(it.ref).getOrNull()?.let { (w, ch) -> SefariaText(ch, w.chapters) } }
    } else {
        null
    }
    // A blank title falls back to the fetched lesson's heRef.
    val resolvedTitle = title.ifBlank { extracted.heRef }
    show(
        ReaderViewModel.UiState(
            loading = false, title = resolvedTitle, text = extracted, mode = mode, book = book, aliyot = aliyot,
            elulText = tehillimText, tikkunLines = tikkun,
            openAliyah = openAliyah, openRef = ref, weeklyAlternative = special?.weeklyAlternative,
            megillah = special?.megillah, foldAliyot = special?.foldAliyot == true,
            specialReturn = specialReturn, maftir = maftirPortion, maftirText = maftirText,
            badgeLabel = note,
        ),
    )
}
