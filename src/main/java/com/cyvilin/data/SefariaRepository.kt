package com.cyvilin.data

import android.content.Context
import kotlinx.coroutines.coroutineScope
import java.io.File
import java.net.URLEncoder
import java.time.LocalDate

/**
 * Texts, commentaries, siddur sections and the day's readings from the text API (and the wiki's
 * API for "ws:" refs), each kept on disk once read whole, so that what was read once opens offline.
 */
class SefariaRepository(context: Context) {

    val cacheDir: File = File(context.filesDir, "sefaria").apply { mkdirs() }

    fun textCacheFile(ref: String): File = File(cacheDir, "text_${URLEncoder.encode(ref, "UTF-8")}.json")

    suspend fun httpGet(url: String): String = coroutineScope { cancellableHttpGet(url) }

    /** Network first; the cached copy when the network fails. */
    suspend fun fetchText(ref: String): Result<SefariaText> = fetchTextNetworkFirst(ref)

    /** The cached copy when there is a readable one, else [fetchText]. */
    suspend fun fetchTextCacheFirst(ref: String): Result<SefariaText> = fetchTextPreferringCache(ref)

    /** Stores a text for offline reading; whether it is now held. */
    suspend fun prefetchText(ref: String): Boolean = fetchTextCacheFirst(ref).isSuccess

    /**
     * A "ws:page#heading" ref: the heading's section of a wiki page. With [fallBackToCache] a cached
     * page is read first; otherwise the network is, and the cached page serves when it fails.
     */
    suspend fun fetchWikisource(ref: String, fallBackToCache: Boolean): Result<SefariaText> {
        val page = WikisourceText.page(ref)
        val heading = WikisourceText.heading(ref)
        val cacheFile = File(cacheDir, "wiki_${URLEncoder.encode(page, "UTF-8")}.json")
        fun read(body: String) = WikisourceText.toSefariaText(WikisourceText.extract(body), heading)
        if (fallBackToCache && cacheFile.exists()) runCatching { read(cacheFile.readText()) }.onSuccess { return Result.success(it) }
        return runCatching {
            val body = httpGet(WikisourceText.apiUrl(page))
            read(body).also { cacheFile.writeAtomically(body) }
        }.recoverCatching { if (!cacheFile.exists()) throw it else read(cacheFile.readText()) }
    }

    suspend fun fetchComment(ref: String): Result<Commentaries.Entry> =
        runCatching { Commentaries.parseText(ref, httpGet(Commentaries.textUrl(ref))) }

    /** A siddur spec ("@path>>after<<before") as the refs of its sections; any other ref as itself. */
    suspend fun expandRefs(spec: String): Result<List<String>> {
        if (!spec.startsWith(SiddurIndex.ALL_UNDER)) return Result.success(listOf(spec))
        val s = SiddurIndex.parse(spec)
        return fetchSiddurSections(s.path, s.after.orEmpty(), s.before)
    }

    /** The weekly reading of the Shabbat on or after [date]. */
    suspend fun parshaFor(date: LocalDate, diaspora: Boolean): Result<ParshaRef> =
        calendar(date, diaspora) { ParshaCalendarsParser.parse(it) }

    suspend fun currentParsha(diaspora: Boolean): Result<ParshaRef> = parshaFor(LocalDate.now(), diaspora)

    /** The day's calendar: its daf, Tanya and the week's readings. */
    suspend fun dayFor(date: LocalDate, diaspora: Boolean): Result<ParshaRef> =
        calendar(date, diaspora) { ParshaCalendarsParser.parseDay(it) }

    // A day's calendar never changes, so a cached one that parses is used as it is.
    private suspend fun calendar(date: LocalDate, diaspora: Boolean, parse: (String) -> ParshaRef?): Result<ParshaRef> {
        val d = if (diaspora) 1 else 0
        val cacheFile = File(cacheDir, "calendar_${date}_$d.json")
        if (cacheFile.exists()) parse(cacheFile.readText())?.let { return Result.success(it) }
        return runCatching {
            val body = httpGet("${Hosts.text}/api/calendars?diaspora=$d&year=${date.year}&month=${date.monthValue}&day=${date.dayOfMonth}")
            checkNotNull(parse(body)) { "no reading for $date" }.also { cacheFile.writeAtomically(body) }
        }
    }
}

/** Writes through a temporary file and a rename, so a reader never sees half a file. */
fun File.writeAtomically(text: String) {
    val tmp = File(parentFile, "$name.tmp")
    tmp.writeText(text)
    if (!tmp.renameTo(this)) {
        delete()
        check(tmp.renameTo(this)) { "can't write $this" }
    }
}
