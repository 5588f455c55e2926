package com.cyvilin.ui.reader

/** The reader's link rows: weekly alternative on top, then the megillah reading, then the
 *  special-day return link — a row appears only when its [ReaderViewModel.UiState] portion is present. */
object ReaderLinks {
    /**
     * Rows come in fixed order WEEKLY, MEGILLAH, RETURN; the list is empty when all three portions
     * are null.
     */
    fun rows(state: ReaderViewModel.UiState, hebrew: Boolean): List<Pair<String, ReaderLink>> =
        buildList {
            state.weeklyAlternative?.let {
                add("${if (hebrew) "השבוע: " else "This week: "}${it.title}" to ReaderLink.WEEKLY)
            }
            state.megillah?.let {
                // The megillah label is shown as given, with no prefix.
                add((if (hebrew) it.labelHe else it.labelEn) to ReaderLink.MEGILLAH)
            }
            state.specialReturn?.let {
                add("${if (hebrew) "קריאת היום: " else "Today's reading: "}${it.title}" to ReaderLink.RETURN)
            }
        }
}
