package com.cyvilin.data

/** Fetch and parse a passage. Writes the pristine text cache ONLY on full success. */
internal suspend fun SefariaRepository.fetchTextNetworkFirst(ref: String): Result<SefariaText> {
        // Wikisource passage — a different cache + parser entirely.
        if (ref.startsWith("ws:")) return fetchWikisource(ref, fallBackToCache = false)
        val cacheFile = textCacheFile(ref)
        // Network-first: the live network fetch is primary; the pristine cache is the offline
        // fallback.
        return runCatching {
            val body = httpGet(SefariaRefs.textUrl(ref))
            val parsed = SefariaTextParser.parse(body) // throws → nothing cached, cache untouched
            cacheFile.writeAtomically(body)            // only exact JSON accepted by the parser
            parsed
        }.recoverCatching {
            // No cached copy means the original network or parse error is rethrown, so the caller
            // sees the real cause.
            if (!cacheFile.exists()) throw it
            // A cached body that no longer parses still fails the Result; the file is left in
            // place.
            SefariaTextParser.parse(cacheFile.readText())
        }
}
