package com.cyvilin.data

/**
 * Holds a map of keys to set together with a set of keys to remove.
 */
data class ShareChanges(
    val set: Map<String, Any>,
    val remove: Set<String>,
)
