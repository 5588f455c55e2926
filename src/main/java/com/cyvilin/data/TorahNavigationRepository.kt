/*
 * Loads a Torah book's index JSON from the Sefaria API and parses it into parshiyot with
 * TorahNavigation.parseParshiyot. A copy saved in app storage is read first, and the network is
 * used only when no saved copy exists.
 */
package com.cyvilin.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TorahNavigationRepository(context: Context) {
    private val cacheDir = File(context.filesDir, "sefaria").apply { mkdirs() }

    suspend fun parshiyot(bookEn: String): List<TorahNavigation.Parsha> = withContext(Dispatchers.IO) {
        // Each book has its own cache file, so changing the name pattern leaves earlier files
        // unread.
        val file = File(cacheDir, "index_${bookEn}_v1.json")
        // Any network, HTTP, parse or file error gives the caller an empty list rather than an
        // exception.
        runCatching {
            val json =
                if (file.exists()) {
                    file.readText()
                } else {
                    // URLEncoder form-encodes a space as "+", so it is swapped for %20 to make a
                    // valid path segment.
                    val encoded = URLEncoder.encode(bookEn, "UTF-8").replace("+", "%20")
                    val connection =
                        (URL("${Hosts.text}/api/v2/index/$encoded").openConnection() as HttpURLConnection).apply {
                            connectTimeout = 10_000
                            readTimeout = 15_000
                            setRequestProperty("Accept", "application/json")
                        }
                    try {
                        check(connection.responseCode in 200..299) { "HTTP ${connection.responseCode}" }
                        connection.inputStream.bufferedReader().use { it.readText() }
                    } finally {
                        connection.disconnect()
                    }
                }
            TorahNavigation.parseParshiyot(json).also {
                // Only a response that parses to at least one parsha is saved, so an empty result
                // is fetched again next time.
                if (it.isNotEmpty() && !file.exists()) file.writeText(json)
            }
        }.getOrDefault(emptyList())
    }
}
