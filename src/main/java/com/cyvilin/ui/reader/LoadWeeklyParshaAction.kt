/*
 * Callback that asks the activity's view model to load the parsha, choosing the title by UI
 * language.
 */
package com.cyvilin.ui.reader

internal class LoadWeeklyParshaAction(
    private val activity: TextReaderActivity,
    private val hebrewUi: Boolean,
    private val diaspora: Boolean
) : () -> Unit {
    override fun invoke() {
        // The second argument is always empty, and the diaspora flag is passed through unchanged.
        activity.vm.load("parsha", "", if (hebrewUi) "פרשת השבוע" else "Weekly Parsha", diaspora)
    }
}
