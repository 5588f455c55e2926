/*
 * Fills a lazy list with one parsha row for each entry.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.lazy.LazyListScope

import com.cyvilin.data.TorahNavigation

internal class ParshaListContent(
    private val list: List<TorahNavigation.Parsha>,
    private val hebrew: Boolean,
    private val onPick: (mode: String, ref: String, title: String, aliyot: List<String>) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(ls: LazyListScope) {
        // Because keys are null, items are tracked by position, and NullContentType gives every row
        // the same null content type.
        ls.items(count = list.size, key = null, contentType = ItemContentTypeAt(NullContentType(), list)) { i ->
            ParshaItemContent(i, list, hebrew, onPick)
        }
    }
}
