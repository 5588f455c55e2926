/*
 * A minute-field label showing localizedLabel for the flag and both strings.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable internal fun ShulMinuteLabel(hebrew: Boolean) { Text(localizedLabel(hebrew, "דקות", "Minute")) }
