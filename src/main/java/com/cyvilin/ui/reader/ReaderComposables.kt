/*
 * Keeps composable content lambdas as values of one object, each created once when the object
 * first loads and then reused as the same instance wherever the reader passes it as a slot. Two
 * fill row slots (a close mark and a book icon); the rest fill lazy-list item slots, either a
 * credit line or the EdgeLoading indicator.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("ktlint", "detekt")
internal object ReaderComposables {
    /**
     * The close mark is a text glyph, not an icon, coloured with the shared INACTIVE value.
     */
    internal val closeLabel: (@Composable RowScope.() -> Unit) = @Composable {
                Text(
                    text = "✕",
                    fontSize = 14.sp,
                    color = com.cyvilin.ui.reader.INACTIVE,
                )
            }

    /**
     * The content description is what accessibility services announce, since the icon has no
     * visible label.
     */
    internal val navIcon: (@Composable RowScope.() -> Unit) = @Composable {
                Icon(
                    imageVector = Icons.Default.MenuBook,
                    contentDescription = "Jump to chapter or parsha",
                    modifier = Modifier.size(24.dp),
                    tint = com.cyvilin.ui.reader.ACTIVE_GOLD,
                )
            }

    /**
     * This and the other numbered lambdas all show only EdgeLoading.
     */
    internal val lambda_3: (@Composable LazyItemScope.() -> Unit) = @Composable {
                EdgeLoading()
            }

    internal val lambda_4: (@Composable LazyItemScope.() -> Unit) = @Composable {
                EdgeLoading()
            }

    internal val lambda_5: (@Composable LazyItemScope.() -> Unit) = @Composable {
                EdgeLoading()
            }

    /**
     * Colour is a fixed literal, not a theme value.
     */
    internal val creditLine: (@Composable LazyItemScope.() -> Unit) = @Composable {
                Text(
                    text = "פריסת עמודים: tikkun.io · מקור: ספריא",
                    modifier = Modifier.padding(16.dp),
                    fontSize = 11.sp,
                    color = Color(0xFFAA9977),
                )
            }

    internal val lambda_7: (@Composable LazyItemScope.() -> Unit) = @Composable {
                EdgeLoading()
            }
}
