package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class OpenCommentaryAction(
    private val activity: TextReaderActivity,
    private val textMode: MutableState<String>,
) : (Int, Int, Int, String) -> Unit {
    override fun invoke(book: Int, chapter: Int, verse: Int, book2: String) {
        // Last argument is true for every textMode except EN, including HE and TIKKUN.
        activity.vm.openCommentary(book, chapter, verse, book2,
            textMode.value != "EN")
    }
}
