package com.cyvilin.ui.reader

import com.cyvilin.data.SefariaText
import kotlin.Result
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Fetch every span's text (independent spans, so they fetch in parallel). */
internal suspend fun fetchSpansTexts(refs: List<String>, model: ReaderViewModel): List<Result<SefariaText>> =
    coroutineScope {
        // Every async starts before the first await, so fetches overlap; results keep the order of
        // refs.
        refs.map { async { model.repo.fetchText(it) } }.map { it.await() }
    }
