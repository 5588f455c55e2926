/* Instructions tells the rubrics of a prayer text from the prayer itself. */
package com.cyvilin.data

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Checks both ways segments marks instruction text: words between the OPEN and CLOSE markers, or
 * unpointed words inside vocalized text. It also checks that strip drops the markers but keeps the
 * words.
 */
class InstructionsTest {
    private val prayer = "בָּרוּךְ אַתָּה"

    @Test
    fun markedInstructionsAreInstructions() {
        val text = "${Instructions.OPEN}אומרים בקול${Instructions.CLOSE} $prayer"
        assertEquals(
            listOf(Instructions.Segment("אומרים בקול", true), Instructions.Segment(prayer, false)),
            Instructions.segments(text, hebrewVocalized = false),
        )
        // The instruction words stay in the stripped text; only the markers go.
        assertEquals("אומרים בקול $prayer", Instructions.strip(text))
    }

    @Test
    fun inVocalizedTextUnvocalizedWordsAreInstructions() {
        // With no markers, the run of unpointed words is joined into one instruction segment,
        // spaces kept, ahead of the pointed prayer.
        assertEquals(
            listOf(Instructions.Segment("אומרים כאן בקול", true), Instructions.Segment(prayer, false)),
            Instructions.segments("אומרים כאן בקול $prayer", hebrewVocalized = true),
        )
    }
}
