package com.cyvilin.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyvilin.data.HebrewVocalization
import com.cyvilin.data.TikkunLayout

/**
 * Implements the lazy list content lambda itself, so an instance can be passed straight to a lazy
 * list; the optional edge spinners bracket the lines.
 */
internal class TikkunLazyContent(
    private val extendingUp: Boolean,
    private val lines: List<TikkunLayout.Line>,
    private val extendingDown: Boolean,
    private val accent: Color,
    private val sizeSp: Float,
    private val stam: FontFamily,
) : (LazyListScope) -> Unit {
    override
    operator fun invoke(scope: LazyListScope) {
        if (extendingUp) scope.item { EdgeLoading() }
        scope.itemsIndexed(lines) { i, line ->
            // Thin separator at each page break except the first line
            if (line.firstLineOfPage && i != 0) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp)
                        .height(1.dp)
                        .background(accent.copy(alpha = 0.35f))
                )
            }
            val display = HebrewVocalization.strip(line.text, false, false)
            // Each layout line stays one row; at sizeSp 24 a petucha line adds 21.6 dp below it
            // and rows are 34.8 sp tall.
            Text(
                text = display,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = if (line.isPetucha) (sizeSp * 0.9f).dp else 0.dp
                    ),
                maxLines = 1,
                style = TextStyle(
                    color = Color.White,
                    fontSize = sizeSp.sp,
                    fontFamily = stam,
                    textAlign = TextAlign.Start,
                    textDirection = TextDirection.Rtl,
                    lineHeight = (sizeSp * 1.45f).sp,
                ),
            )
        }
        // The 160 dp spacer comes after the last line and before the bottom spinner, leaving room to
        // scroll the final line up from the bottom edge.
        scope.item { Spacer(Modifier.height(160.dp)) }
        // The layout's and the texts' source end the list.
        scope.item(content = ReaderComposables.creditLine)
        if (extendingDown) scope.item { EdgeLoading() }
    }
}
