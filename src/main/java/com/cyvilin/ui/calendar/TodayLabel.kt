/*
 * Draws a small gold pill as row content that reads Today, or the Hebrew label when hebrew is set.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class TodayLabel(private val hebrew: Boolean) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(it: RowScope) {
        // The border comes before the padding in the modifier chain, so the outline encloses the
        // text plus its 10 dp side and 2 dp top and bottom inset; the border uses gold at 0.7
        // alpha, so it looks lighter than the full-gold text.
        Text(
            text = if (hebrew) "היום" else "Today",
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = ACTIVE_GOLD.copy(alpha = 0.7f),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 10.dp, vertical = 2.dp),
            color = ACTIVE_GOLD,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
