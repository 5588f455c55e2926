/*
 * Writes an inclusive run of segments into an AnnotatedString builder and gives each segment its
 * own style. The prefix and suffix builders cover the indices before first and after last.
 */
package com.cyvilin.ui.reader

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.cyvilin.data.Instructions

// Appends segments first..last, styling instruction segments apart from the text.
internal class SegmentRangeLineBuilder(
        private val segs: List<Instructions.Segment>,
        private val first: Int,
        private val last: Int,
        private val instructionSize: Float,
        private val sizeSp: Float
) : (AnnotatedString.Builder) -> Unit {
    override fun invoke(line: AnnotatedString.Builder) {
        // last is inclusive, hence last + 1: first = 1 and last = 3 yield segments 1, 2 and 3.
        segs.subList(first, last + 1).forEachIndexed { i, sg ->
            if (i > 0) {
                // Spaces go only between segments, never before the first, and carry no span.
                line.append(" ")
            }
            if (sg.instruction) {
                line.withStyle(SpanStyle(color = INSTRUCTION, fontSize = instructionSize.sp)) {
                    appendSized(line, sg.text, instructionSize)
                }
            } else {
                // Plain segments get no SpanStyle, so they keep the enclosing style at sizeSp.
                appendSized(line, sg.text, sizeSp)
            }
        }
    }
}
