/*
 * Writes the segments that come after a chosen index into an AnnotatedString builder, under the
 * instruction color and size.
 */
package com.cyvilin.ui.reader

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.cyvilin.data.Instructions

// Appends the segments after index `last` as instruction text.
internal class InstructionSuffixLineBuilder(
        private val instructionSize: Float,
        private val segs: List<Instructions.Segment>,
        private val last: Int
) : (AnnotatedString.Builder) -> Unit {
    override fun invoke(line: AnnotatedString.Builder) {
        line.withStyle(SpanStyle(color = INSTRUCTION, fontSize = instructionSize.sp)) {
            // The range starts at last + 1, so the segment at last is left out: with five segments
            // and last = 2, segments 3 and 4 are appended.
            appendSized(line, segs.subList(last + 1, segs.size).joinToString(" ") { it.text }, instructionSize)
        }
    }
}
