package com.cyvilin.ui.reader

/** What a link row at the top of the reader points at. */
enum class ReaderLink { WEEKLY, MEGILLAH, RETURN }
