package com.cyvilin.ui.reader

import com.cyvilin.data.SefariaText
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Loads all [refs] concurrently, limited by [gate], and returns the first failure in ref order.
 * [cacheFirst] reads through the repository's cache-first path.
 */
internal suspend fun ReaderViewModel.fetchCombinedTexts(
    refs: List<String>,
    gate: Semaphore,
    cacheFirst: Boolean
): Result<List<SefariaText>> = coroutineScope {
    val jobs = refs.map { r ->
        async {
            // Every ref gets a coroutine at once, but the gate caps how many fetches run together.
            // The finally releases the permit on failure or cancellation.
            gate.acquire()
            try {
                if (cacheFirst) repo.fetchTextCacheFirst(r) else repo.fetchText(r)
            } finally {
                gate.release()
            }
        }
    }
    val texts = mutableListOf<SefariaText>()
    // Awaiting in ref order reports the earliest ref's failure, not the first to finish. Returning
    // still waits for the other fetches.
    for (job in jobs) {
        val result = job.await()
        if (result.isFailure) return@coroutineScope Result.failure(result.exceptionOrNull()!!)
        texts += result.getOrThrow()
    }
    Result.success(texts)
}
