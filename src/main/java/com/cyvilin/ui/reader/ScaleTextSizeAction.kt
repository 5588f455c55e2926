/*
 * Multiplies the text size by a factor and clamps it to 14–40, so 18 × 2.5 = 45 becomes 40.
 */
package com.cyvilin.ui.reader

import androidx.compose.runtime.MutableState

internal class ScaleTextSizeAction(
    private val textSize: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(factor: Float) {
        textSize.value = (textSize.value * factor).coerceIn(14f, 40f)
    }
}
