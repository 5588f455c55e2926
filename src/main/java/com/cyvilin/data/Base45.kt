/*
 * Encodes bytes in pairs as three alphabet characters, least significant digit first, and a lone
 * trailing byte as two; decoding reverses this and rejects unknown characters, impossible lengths
 * and out-of-range groups.
 */
package com.cyvilin.data

import java.io.ByteArrayOutputStream

/**
 * Base45 binary-to-text encoding over a reduced 45-character alphabet.
 */
object Base45 {
    private const val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:"

    /** Whether this char is in the Base45 alphabet. */
    fun isAlphabet(c: Char): Boolean = c in ALPHABET

    fun encode(bytes: ByteArray): String {
        val sb = StringBuilder()
        var i = 0
        while (i + 1 < bytes.size) {
            // Big-endian pair value, 0..65535; e.g. bytes 0x41 0x42 give 16706, emitted as digits
            // 11, 11, 8.
            val x = (bytes[i].toInt() and 0xFF) * 256 + (bytes[i + 1].toInt() and 0xFF)
            sb.append(ALPHABET[x % 45])
            sb.append(ALPHABET[x / 45 % 45])
            sb.append(ALPHABET[x / (45 * 45)])
            i += 2
        }
        if (i < bytes.size) {
            val x = bytes[i].toInt() and 0xFF
            sb.append(ALPHABET[x % 45])
            sb.append(ALPHABET[x / 45])
        }
        return sb.toString()
    }

    /** @throws IllegalArgumentException on characters outside the alphabet or a damaged length. */
    fun decode(text: String): ByteArray {
        val v = ArrayList<Int>(text.length)
        for (c in text) {
            val idx = ALPHABET.indexOf(c)
            require(idx >= 0) { "damaged code" }
            v.add(idx)
        }
        // One leftover character cannot hold a byte, so such lengths are rejected.
        require(v.size % 3 != 1) { "damaged code" }
        val out = ByteArrayOutputStream()
        var i = 0
        while (i + 2 < v.size) {
            val x = v[i] + v[i + 1] * 45 + v[i + 2] * (45 * 45)
            // Three digits can reach 44+44*45+44*2025 = 91124, more than two bytes hold.
            require(x <= 0xFFFF) { "damaged code" }
            out.write(x / 256)
            out.write(x % 256)
            i += 3
        }
        if (i < v.size) {
            // Exactly two digits remain here, because the length check ruled out one.
            val x = v[i] + v[i + 1] * 45
            require(x <= 0xFF) { "damaged code" }
            out.write(x)
        }
        return out.toByteArray()
    }
}
