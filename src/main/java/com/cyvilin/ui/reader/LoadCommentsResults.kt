package com.cyvilin.ui.reader

import com.cyvilin.data.Commentaries
import kotlin.Result
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Fetch the commentator's refs in parallel (independent calls); keep order. */
internal suspend fun loadCommentsResults(
    commentator: Commentaries.Commentator,
    model: ReaderViewModel
): List<Result<Commentaries.Entry>> =
    coroutineScope {
        // All requests start before any await; the output has one result per ref, in ref order.
        commentator.refs.map { ref -> async { model.repo.fetchComment(ref) } }.map { it.await() }
    }
