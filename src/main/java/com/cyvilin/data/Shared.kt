package com.cyvilin.data

/**
 * One shareable bundle: the set of [parts] contained in it, plus the stored values for those parts.
 */
data class Shared(val parts: Set<SharePart>, val values: Map<String, Any>)
