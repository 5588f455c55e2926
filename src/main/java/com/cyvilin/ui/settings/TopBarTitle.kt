/*
 * Composable lambda drawing the top bar title text, chosen through localized with he.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class TopBarTitle(private val he: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() { Text(localized(he, "ייבוא הגדרות", "Import settings")) }
}
