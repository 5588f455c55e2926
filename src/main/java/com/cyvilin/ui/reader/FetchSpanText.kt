package com.cyvilin.ui.reader

import com.cyvilin.data.SefariaText

/** Fetches the text for [r] from the repository. */
private suspend fun ReaderViewModel.fetchSpanText(r: String): Result<SefariaText> = repo.fetchText(r)
