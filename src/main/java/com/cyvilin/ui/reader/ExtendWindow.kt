package com.cyvilin.ui.reader

import com.cyvilin.data.ReaderWindow
import com.cyvilin.data.ReaderWindows
import com.cyvilin.data.SefariaText
import com.cyvilin.data.SegmentPortions
import com.cyvilin.data.TikkunLayout

/**
 * Extends the combined window by one fetch unit in the scroll direction. A unit that leaves the
 * window unchanged is skipped for the next one (up to two attempts); an empty fetch ends the
 * extension. Work from an outdated [gen] is dropped.
 */
internal suspend fun ReaderViewModel.extendWindow(start: ReaderWindow, down: Boolean, gen: Int) {
    var w = start
    var exhausted = false
    var probe = 0
    while (probe < 2) {
        probe++
        val fetch = (if (down) ReaderWindows.nextFetch(w) else ReaderWindows.prevFetch(w))
            ?: break                                    // no further unit in this direction
        val (type, idx) = fetch
        val text = repo.fetchText(ReaderWindows.refFor(type, idx)).getOrNull()
        val chap = if (type == "DafYomi")
            text?.let { SegmentPortions.asSection(it, idx) }
        else
            text?.chapters?.firstOrNull()
        // A newer request changes generation while the fetch suspends; results from this older run
        // are then discarded.
        if (gen != generation) return
        if (chap == null || chap.verses.isEmpty()) {
            exhausted = true
            break
        }
        val nBefore = w.chapters.size
        // The window grew if a chapter was added or the edge chapter on this side gained rows.
        val edge = (if (down) w.chapters.lastOrNull() else w.chapters.firstOrNull())?.verses?.size ?: 0
        w = if (down) ReaderWindows.appended(w, type, chap) else ReaderWindows.prepended(w, type, chap)
        if (gen != generation) return
        window = w
        val nRows = (if (down) w.chapters.lastOrNull() else w.chapters.firstOrNull())?.verses?.size ?: 0
        // Growth ends the loop and clears loadedKey. A unit that changed nothing is followed by
        // one more probe, at most two.
        if (w.chapters.size != nBefore || nRows > edge) {
            loadedKey = null
            break
        }
    }
    if (gen != generation) return
    val cur = _state.value
    if (exhausted && w === start) {
        // Nothing was added: the text ends in this direction.
        _state.value = cur.copy(extendingUp = false, extendingDown = false)
        return
    }
    // The heRef is kept from the current text, or left empty when there is none.
    val combined = SefariaText(cur.text?.heRef ?: "", w.chapters)
    // In parsha mode the tikkun lines follow the window's Torah range.
    val lines = if (cur.mode == "parsha") {
        ReaderWindows.torahRange(w)
            ?.let { TikkunLayout.parseTorahRef(it) }
            ?.let { tikkunRepo.linesFor(it) }
    } else {
        cur.tikkunLines
    }
    // Only upward extension shifts rows above the viewport. For example, a window going from 3 to
    // 5 chapters reports 2 prepended.
    _state.value = cur.copy(
        text = combined,
        book = if (w.firstBookEn == w.bookEn) w.bookEn else null,
        tikkunLines = lines,
        extendingUp = false,
        extendingDown = false,
        prependedChapters = if (down) 0 else w.chapters.size - start.chapters.size
    )
}
