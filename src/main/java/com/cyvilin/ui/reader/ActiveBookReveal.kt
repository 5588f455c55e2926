package com.cyvilin.ui.reader

import androidx.compose.foundation.relocation.BringIntoViewRequester

/** Scroll so the active book row comes into view. */
private suspend fun revealActiveBook(activeBook: BringIntoViewRequester) {
    // Suspends until the scroll finishes, so it needs a coroutine.
    activeBook.bringIntoView()
}
