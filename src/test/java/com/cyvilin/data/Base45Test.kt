/* Base45, the text form of the settings share code (RFC 9285's examples). */
package com.cyvilin.data

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class Base45Test {
    @Test
    fun encodesAndDecodesTheRfcExamples() {
        assertEquals("BB8", Base45.encode("AB".toByteArray()))
        assertEquals("%69 VD92EX0", Base45.encode("Hello!!".toByteArray()))
        assertArrayEquals("ietf!".toByteArray(), Base45.decode("QED8WEX0"))
    }
}
