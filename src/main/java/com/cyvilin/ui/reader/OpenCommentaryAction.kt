/*
 * Passes a section, chapter, verse and book to the view model's openCommentary.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class OpenCommentaryAction(
    private val activity: TextReaderActivity,
    private val textMode: MutableState<String>,
) : (Int, Int, Int, String) -> Unit {
    override fun invoke(sectionIdx: Int, chapter: Int, verse: Int, book: String) {
        // The flag is true for every text mode except EN.
        activity.vm.openCommentary(sectionIdx, chapter, verse, book,
            textMode.value != "EN")
    }
}
