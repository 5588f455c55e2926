/*
 * Writes the segments that come before a chosen index into an AnnotatedString builder, under the
 * instruction color and size.
 */
package com.cyvilin.ui.reader

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.cyvilin.data.Instructions

// Appends the segments before index `first` as instruction text.
internal class InstructionPrefixLineBuilder(
        private val instructionSize: Float,
        private val segs: List<Instructions.Segment>,
        private val first: Int
) : (AnnotatedString.Builder) -> Unit {
    override fun invoke(line: AnnotatedString.Builder) {
        line.withStyle(SpanStyle(color = INSTRUCTION, fontSize = instructionSize.sp)) {
            // The end index of subList is exclusive, so first = 2 takes segments 0 and 1, and
            // first = 0 appends nothing; first above segs.size throws.
            appendSized(line, segs.subList(0, first).joinToString(" ") { it.text }, instructionSize)
        }
    }
}
