/*
 * Fetches the scroll lines of a verse range from the layout host and keeps each response body on
 * disk in a file named after the range's ref. linesFor reads that file first, fetches only when it
 * is missing or unreadable, and returns null when neither source yields lines.
 */
package com.cyvilin.data

import android.content.Context
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.net.URLEncoder

/** The scroll lines of a range from the layout source, kept on disk once read. */
class TikkunLayoutRepository(context: Context) {
    private val cacheDir = File(context.filesDir, "tikkun").apply { mkdirs() }

    /** Null when the lines can't be had. */
    suspend fun linesFor(range: TikkunLayout.Range): List<TikkunLayout.Line>? {
        val cacheFile = File(cacheDir, "${range.ref}.json")
        // A cached file that fails to parse is not returned; the range is fetched again and the
        // file is overwritten when that succeeds.
        if (cacheFile.exists()) runCatching { parse(cacheFile.readText()) }.onSuccess { return it }
        return runCatching {
            val body = get("${Hosts.layout}/tikkun/lines?ref=${URLEncoder.encode(range.ref, "UTF-8")}")
            // The body is written only after it parses, so a malformed response is never cached
            // and the caller gets null.
            parse(body).also { cacheFile.writeAtomically(body) }
        }.getOrNull()
    }

    private suspend fun get(url: String): String = coroutineScope { cancellableHttpGet(url) }

    private fun parse(body: String): List<TikkunLayout.Line> =
        Json.parseToJsonElement(body).jsonObject.getValue("lines").jsonArray.map {
            // A non-object element in "lines" throws here, which the runCatching in linesFor turns
            // into null or a refetch.
            val o = it as JsonObject
            TikkunLayout.Line(
                o.getValue("text").jsonPrimitive.content,
                o["firstLineOfPage"]?.jsonPrimitive?.boolean ?: false,
                o["isPetucha"]?.jsonPrimitive?.boolean ?: false,
            )
        }
}
