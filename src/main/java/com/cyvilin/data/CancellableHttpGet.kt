package com.cyvilin.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

/** GET with timeouts, read on the IO dispatcher.
 *  Cancellation-aware: a thread BLOCKED on a hung read can't poll cancellation,
 *  so every in-flight call gets a watcher coroutine that disconnects the
 *  connection when its scope dies — which immediately unblocks the read and
 *  fails the call. */
internal suspend fun CoroutineScope.cancellableHttpGet(spec: String): String {
        val connection = URL(spec).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 10_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("User-Agent", "HebrewCalendar (https://cyvilin.example)")
        // The watcher is a child of the receiver scope. It must be cancelled on every exit, or it
        // would keep that scope from completing.
        val watcher = launch {
            try {
                awaitCancellation()
            } finally {
                connection.disconnect() // no-op after completion; unblocks the read on cancel
            }
        }
        return try {
            // runInterruptible also interrupts the blocked thread on cancellation, in addition to
            // the watcher's disconnect.
            val body = runInterruptible(Dispatchers.IO) {
                // A non-2xx status throws IllegalStateException, so an error body is never
                // returned as text.
                if (connection.responseCode !in 200..299) {
                    check(false) { "HTTP ${connection.responseCode}" }
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            }
            watcher.cancel()
            connection.disconnect()
            body
        } catch (t: Throwable) {
            watcher.cancel()
            connection.disconnect()
            throw t
        }
}
