package com.cyvilin.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Reads a siddur index schema and lists the leaf paths under a given
 * path, optionally clipped after and before given leaves.
 *
 * A spec has the form `[@]path[>>after][<<before]`.
 */
object SiddurIndex {
    data class Spec(val path: String, val after: String?, val before: String?)

    /** Separator in front of the `after` part of a spec. */
    const val AFTER = ">>"

    /** Optional prefix of a spec; [parse] strips it. */
    const val ALL_UNDER = "@"

    /** Separator in front of the `before` part of a spec. */
    const val BEFORE = "<<"

    /** The path and `after` parts of [spec]. */
    fun parseSpec(spec: String): Pair<String, String?> {
        val parsed = parse(spec)
        return parsed.path to parsed.after
    }

    fun parse(spec: String): Spec {
        val body = spec.removePrefix(ALL_UNDER)
        // The `<<` split runs first, so `>>` is only looked for before it: "a>>b<<c" gives path
        // "a", after "b", before "c", but "a<<b>>c" gives before "b>>c".
        val b = body.indexOf(BEFORE)
        val (spanned, before) = if (b < 0) body to null
                                else body.substring(0, b) to body.substring(b + BEFORE.length)
        val a = spanned.indexOf(AFTER)
        return if (a < 0) Spec(spanned, null, before)
               else Spec(spanned.substring(0, a), spanned.substring(a + AFTER.length),
                         before)
    }

    /** The leaves under `path`, keeping only those strictly after the
     *  leaf `after` and then strictly before the leaf `before`. A side
     *  whose leaf isn't found is left open. */
    fun leaves(
        indexJson: String, path: String, after: String? = null, before: String? = null,
    ): List<String> {
        val root = Json.parseToJsonElement(indexJson).jsonObject
        // A root with no object under "schema" yields no leaves.
        val schema = root["schema"] as? JsonObject ?: return emptyList()
        val all = mutableListOf<String>()
        walk(schema, "", all)
        // The ", " suffix keeps path "A" from also matching a sibling titled "AB".
        var inPath = all.filter { it == path || it.startsWith("$path, ") }
        // If a leaf path repeats, its first occurrence is used.
        val lo = if (after != null) inPath.indexOf(after) else -1
        if (lo >= 0) inPath = inPath.drop(lo + 1)
        // This search runs after the `after` clip, so a `before` leaf that comes ahead of `after`
        // is not found and that side stays open.
        val hi = if (before != null) inPath.indexOf(before) else -1
        return if (hi >= 0) inPath.take(hi) else inPath
    }

    /** Every leaf in document order, by its comma-joined titles. A leaf
     *  is a node with no `nodes` array; blank titles add nothing to the
     *  path and child entries that aren't objects are skipped. */
    private fun walk(node: JsonObject, above: String, out: MutableList<String>) {
        val title = (node["title"] as? JsonPrimitive)?.content.orEmpty()
        // Titles "Siddur" then "Shacharit" give "Siddur, Shacharit".
        val path = if (title.isBlank()) above else if (above.isEmpty()) title else "$above, $title"
        val children = node["nodes"] as? JsonArray
        if (children == null) {
            out += path
            return
        }
        for (child in children) (child as? JsonObject)?.let { walk(it, path, out) }
    }
}
