/*
 * Shows localizedLabel for the flag with a Hebrew and an English string.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun ShulFromLabel(hebrew: Boolean) { Text(localizedLabel(hebrew, "מתוך", "From")) }
