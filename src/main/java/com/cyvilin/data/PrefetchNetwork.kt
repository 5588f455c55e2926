/*
 * Three-way setting, OFF, WIFI or ANY, with no behavior attached.
 */
package com.cyvilin.data

enum class PrefetchNetwork { OFF, WIFI, ANY }
