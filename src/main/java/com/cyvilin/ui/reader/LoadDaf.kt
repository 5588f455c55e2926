package com.cyvilin.ui.reader

import com.cyvilin.data.DafSequence
import com.cyvilin.data.ReaderWindow
import com.cyvilin.data.SefariaText
import com.cyvilin.data.SegmentPortions

/**
 * Loads the dafs in [indices] as one reader page. Stops at the first daf that can't be
 * fetched; shows the offline state if none could be loaded.
 */
internal suspend fun ReaderViewModel.loadDaf(indices: IntRange, title: String) {
    val sections = buildList {
        for (i in indices) {
            // Break rather than skip, so the page stays a run of consecutive dafs starting at
            // indices.first.
            val text = repo.fetchText(DafSequence.ref(i)).getOrNull() ?: break
            add(SegmentPortions.asSection(text, i) ?: break)
        }
    }
    if (sections.isEmpty()) {
        show(ReaderViewModel.UiState(false, "offline", title, mode = "daf"))
    } else {
        // Bounds come from the dafs actually loaded, not from indices, since the loop may stop
        // early.
        window = ReaderWindow("DafYomi", sections, sections.first().number, sections.last().number, false, false)
        show(ReaderViewModel.UiState(false, null, title, SefariaText(title, sections), "daf", openRef = DafSequence.ref(sections.first().number)))
    }
}
