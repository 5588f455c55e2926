/*
 * Shows the form's Gregorian date as LocalDate.toString text (yyyy-MM-dd), or a localized prompt
 * while it is null; reading form.value recomposes the label when the form changes.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class GregorianDateLabel(
    private val form: MutableState<PersonalDateForm>,
    private val hebrew: Boolean
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        Text(
            form.value.gregorian?.toString()
                ?: localizedText(hebrew, "\u05d1\u05d7\u05d9\u05e8\u05ea \u05ea\u05d0\u05e8\u05d9\u05da \u05dc\u05d5\u05e2\u05d6\u05d9", "Pick a Gregorian date"),
        )
    }
}
