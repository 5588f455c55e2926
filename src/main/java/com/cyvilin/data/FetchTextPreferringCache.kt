package com.cyvilin.data

/** Cache-first text fetch: a VALID exact pristine cache first, else network-first
 *  (which itself falls back to the cache). */
internal suspend fun SefariaRepository.fetchTextPreferringCache(ref: String): Result<SefariaText> {
        if (ref.startsWith("ws:")) return fetchWikisource(ref, fallBackToCache = true)
        val cacheFile = textCacheFile(ref)
        if (cacheFile.exists()) {
            // Parse errors are swallowed so that an unreadable cache counts as absent.
            val cached = runCatching { SefariaTextParser.parse(cacheFile.readText()) }
            if (cached.isSuccess) return cached
        }
        // Reached when there is no cache file or it fails to parse.
        return fetchText(ref)
}
