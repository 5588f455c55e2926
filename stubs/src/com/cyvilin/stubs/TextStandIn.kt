/*
 * TextStandIn: a local replacement for the three remote hosts the app reads, the public text API
 * (texts, links, index, calendars), the wiki's API (page extracts) and the Torah-scroll layout
 * host. These machines can't reach any of them, so tests and runs point the app's base URLs here.
 * It serves the small made-up data under stubs/data and computes every answer from the request
 * (a range of segments from a ref, the links of a verse, a book's index, a date's calendar items).
 * Run: java com.cyvilin.stubs.TextStandIn [port, default 8765] [data dir, default stubs/data].
 */
package com.cyvilin.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DateTimeException
import java.time.LocalDate

class TextStandIn private constructor(private val server: HttpServer) {
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    companion object {
        /** Port 0 takes any free port; [baseUrl] tells which. Loopback only: nothing outside sees it. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dataDir: File = File("stubs/data")): TextStandIn {
            val library = Library(dataDir)
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            server.createContext("/") { answer(it, library) }
            server.start()
            return TextStandIn(server)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = start(args.getOrNull(0)?.toInt() ?: 8765, File(args.getOrNull(1) ?: "stubs/data"))
            println(standIn.baseUrl)
            Thread.currentThread().join()
        }
    }
}

private fun answer(exchange: HttpExchange, library: Library) {
    val uri = exchange.requestURI
    val (status, body) = try {
        route(library, decode(uri.rawPath), query(uri.rawQuery))
    } catch (e: IllegalArgumentException) {
        400 to error("Bad request: ${e.message}")
    } catch (e: DateTimeException) {
        400 to error("Bad date: ${e.message}")
    } catch (e: RuntimeException) {
        // A fault in the stand-in itself: say so in the body rather than drop the connection.
        500 to error(e.toString())
    }
    val bytes = body.toString().toByteArray()
    exchange.responseHeaders["Content-Type"] = "application/json; charset=utf-8"
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}

private fun route(library: Library, path: String, q: Map<String, String>): Pair<Int, JsonElement> {
    // The public API answers a ref it can't find with {"error": ...}; the app treats it as a failure.
    fun found(answer: JsonElement?, what: String) =
        if (answer != null) 200 to answer else 404 to error("$what is not held by the stand-in")
    return when {
        path.startsWith("/api/texts/") ->
            path.removePrefix("/api/texts/").let { found(library.text(it), "Text \"$it\"") }
        path.startsWith("/api/links/") ->
            path.removePrefix("/api/links/").let { found(library.links(it), "Ref \"$it\"") }
        path.startsWith("/api/v2/index/") ->
            path.removePrefix("/api/v2/index/").let { found(library.index(it), "Index \"$it\"") }
        path.trimEnd('/') == "/api/calendars" -> {
            fun num(key: String) = requireNotNull(q[key]?.toIntOrNull()) { "$key is missing or not a number" }
            val date = if ("year" in q) LocalDate.of(num("year"), num("month"), num("day")) else null
            200 to library.calendar(date ?: LocalDate.now(), israel = q["diaspora"] == "0")
        }
        path == "/w/api.php" -> 200 to library.wiki(q["titles"].orEmpty())
        path == "/tikkun/lines" -> found(q["ref"]?.let(library::scrollLines), "Scroll layout \"${q["ref"]}\"")
        else -> 404 to error("No endpoint $path")
    }
}

private fun error(message: String) = JsonObject(mapOf("error" to JsonPrimitive(message)))

// URLDecoder also turns "+" into a space, which is how some clients encode the spaces of a ref.
private fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)

private fun query(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
