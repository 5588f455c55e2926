/*
 * Shows the minutes field label in Hebrew or English, noting that a negative value means before.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MinutesLabel(
    private val hebrew: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (hebrew) "דקות (שלילי = לפני)" else "Minutes (negative = before)")
    }
}
