/*
 * Draws a small source attribution line inside a lazy list item, in Hebrew or English depending on
 * the hebrew flag.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ReaderBodySourceLine(private val hebrew: Boolean) {
    @Composable
    fun LazyItemScope.Content() {
        // Uses 16 dp padding on every side, 11 sp text and a fixed opaque colour.
        Text(
            if (hebrew) "מקור: ספריא" else "Source: Sefaria",
            modifier = Modifier.padding(16.dp),
            color = Color(0xFFAA9977), fontSize = 11.sp,
        )
    }
}
