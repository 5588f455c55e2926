/*
 * Builds the update for an arrived commentator list: loading ends, the list replaces the old one,
 * all expansions reset, and a failed result sets the error to offline.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.Commentaries
import kotlin.Result

internal class OpenCommentaryUpdate(
    private val list: List<Commentaries.Commentator>,
    private val result: Result<Any?>
) : (ReaderViewModel.CommentaryState) -> ReaderViewModel.CommentaryState {
    override fun invoke(st: ReaderViewModel.CommentaryState) =
        st.copy(
            loading = false,
            commentators = list,
            expanded = emptySet(),
            error = if (result.isFailure) "offline" else null
        )
}
