package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List item naming the text source.
internal fun readerSourceFooter(
        hebrew: Boolean
): @Composable LazyItemScope.() -> Unit = {
    Text(
            if (hebrew) "מקור: ספריא" else "Source: Sefaria",
            modifier = Modifier.padding(16.dp),
            color = Color(0xFFAA9977),
            fontSize = 11.sp
    )
}
