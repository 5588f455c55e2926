/*
 * Implements the builder callback type itself, so one instance can be passed wherever code fills
 * an AnnotatedString line.
 */
package com.cyvilin.ui.reader

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.cyvilin.data.Instructions

// Appends all segments as one instruction-styled line.
internal class InstructionLineBuilder(
        private val instructionSize: Float,
        private val segs: List<Instructions.Segment>
) : (AnnotatedString.Builder) -> Unit {
    override fun invoke(line: AnnotatedString.Builder) {
        line.withStyle(SpanStyle(color = INSTRUCTION, fontSize = instructionSize.sp)) {
            // Texts are joined with single spaces, so segments "a" and "b" append "a b"; an empty
            // list appends an empty string.
            appendSized(line, segs.joinToString(" ") { it.text }, instructionSize)
        }
    }
}
