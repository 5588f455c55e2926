package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List item with the long-press hint.
internal fun readerHelpFooter(
        hebrew: Boolean
): @Composable LazyItemScope.() -> Unit = {
    Text(
            if (hebrew) "לחיצה ארוכה על פסוק מציגה את מפרשיו" else "Press and hold a verse to see its commentaries",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
            color = Color(0xFFAA9977),
            fontSize = 11.sp
    )
}
