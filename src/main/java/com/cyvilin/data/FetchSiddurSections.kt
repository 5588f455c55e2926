package com.cyvilin.data

import java.io.File
import java.net.URLEncoder

/** Resolve a siddur root into its section list (`index/<Siddur> Ashkenaz` → children).
 *  On-disk cache beats network; an unreadable cache file is deleted; parse-before-write
 *  guarantees an unparseable body is never cached. Empty → failure. */
internal suspend fun SefariaRepository.fetchSiddurSections(
        path: String,
        after: String,
        before: String?
    ): Result<List<String>> {
        // For example, "Siddur Ashkenaz, Weekday" gives the root "Siddur Ashkenaz".
        val root = path.substringBefore(", ")
        // Unsafe filename characters become "_": "Siddur Ashkenaz" gives
        // "index_Siddur_Ashkenaz.json".
        val cacheFile = File(cacheDir, "index_" + root.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".json")
        return runCatching {
            var refs: List<String>? = null
            if (cacheFile.exists()) {
                refs = runCatching { SiddurIndex.leaves(cacheFile.readText(), path, after, before) }.getOrNull()
                // Deleting the file means the network result below replaces it.
                if (refs == null) cacheFile.delete()
            }
            if (refs == null) {
                val body = httpGet("${Hosts.text}/api/v2/index/${URLEncoder.encode(root.replace(' ', '_'), "UTF-8")}")
                refs = SiddurIndex.leaves(body, path, after, before) // throws on junk → cache stays clean
                cacheFile.writeAtomically(body)
            }
            // An empty result fails even when it came from a cache that parsed, and that cache is
            // kept.
            check(refs.isNotEmpty()) { "no sections under $path" }
            refs
        }
    }
