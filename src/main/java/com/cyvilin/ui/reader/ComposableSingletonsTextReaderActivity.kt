/*
 * Holds eight fixed composable lambdas as object fields. Each one is built once with the object
 * and can then be passed by reference as item content in a lazy list or as content in a row. Four
 * of them only call EdgeLoading. The rest draw a spinner, a close glyph, a chapter-jump icon and a
 * credit line.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsTextReaderActivity {
    /**
     * The spinner is 18dp with 6dp padding on each side, so the item takes a 30dp square (6 + 18 +
     * 6).
     */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.padding(6.dp).size(18.dp),
            color = ACTIVE_GOLD,
            strokeWidth = 2.dp,
        )
    }

    /**
     * The close mark is a text glyph, not an icon, so it has no content description.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = "✕",
            color = INACTIVE,
            fontSize = 14.sp,
        )
    }

    /**
     * The content description gives screen readers a label for this icon, which otherwise shows no
     * text.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.MenuBook,
            contentDescription = "Jump to chapter or parsha",
            modifier = Modifier.size(24.dp),
            tint = ACTIVE_GOLD,
        )
    }

    /**
     * This lambda and the next two have identical bodies, but each is a separate instance.
     */
    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
        EdgeLoading()
    }

    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = {
        EdgeLoading()
    }

    internal val `lambda-6`: @Composable LazyItemScope.() -> Unit = {
        EdgeLoading()
    }

    /**
     * The credit string is shown exactly as written, with Hebrew and Latin text mixed in one line,
     * at a small 11sp size.
     */
    internal val `lambda-7`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "פריסת עמודים: tikkun.io · מקור: ספריא",
            modifier = Modifier.padding(16.dp),
            color = Color(0xFFAA9977),
            fontSize = 11.sp,
        )
    }

    internal val `lambda-8`: @Composable LazyItemScope.() -> Unit = {
        EdgeLoading()
    }
}
