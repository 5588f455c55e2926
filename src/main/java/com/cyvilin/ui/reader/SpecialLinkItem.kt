package com.cyvilin.ui.reader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// List item that shows the special link rows.
internal fun specialLinkItem(
    links: List<Pair<String, ReaderLink>>,
    onLink: (ReaderLink) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    SpecialLinkRows(links, onLink)
}
