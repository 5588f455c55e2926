/*
 * Draws one segment's label at 14sp, limited to a single line so long labels do not wrap.
 */
package com.cyvilin.ui.share

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class SegmentedLabel(val label: String) {
    @Composable
    operator fun invoke() {
        Text(label, fontSize = 14.sp, maxLines = 1)
    }
}
