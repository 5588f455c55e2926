/*
 * City record with coordinates that builds display labels from its names.
 */
package com.cyvilin.data

data class CityData(
    val name: String,
    val country: String,
    val latitude: Double,
    val longitude: Double,
    val nameHe: String = ""
) {
    fun getDisplayName(): String = "$name, $country"
    /**
     * Uses name whenever nameHe is blank or whitespace, including its default.
     */
    fun getDisplayNameHe(): String = nameHe.ifBlank { name }
}
