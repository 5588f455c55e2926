/*
 * Builds a state update from one commentator's fetch: failed requests with no entries mark the
 * commentator failed, and otherwise its entries are stored under its English title.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.Commentaries
import kotlin.Result

internal class LoadCommentsUpdate(
    private val entries: List<Commentaries.Entry>,
    private val results: List<Result<Commentaries.Entry>>,
    private val commentator: Commentaries.Commentator
) : (ReaderViewModel.CommentaryState) -> ReaderViewModel.CommentaryState {
    /**
     * When some entries arrived despite failures, they are still stored, so partial results show.
     */
    override fun invoke(st: ReaderViewModel.CommentaryState) =
        // Nothing fetched and a request failed → mark failed, not a misleading empty result.
        if (entries.isEmpty() && results.any { it.isFailure })
            st.copy(failed = st.failed + commentator.titleEn)
        else
            st.copy(texts = st.texts + (commentator.titleEn to entries))
}
