/*
 * Holds the share sheet's choices, maps them to card options, and turns them into a list and back
 * for saving and restoring.
 */
package com.cyvilin.ui.share

import com.cyvilin.data.CardOptions

/** Options chosen on the share sheet; [sendAs] picks the image, the text, or both. */
data class ShareOptions(
    val hebrew: Boolean,
    val sendAs: SendAs = SendAs.BOTH,
    val print: Boolean = false,
    val morningZmanim: Boolean = false,
    val shulTimes: Boolean = true,
    val credit: Boolean = true,
) {
    enum class SendAs { IMAGE, TEXT, BOTH }

    /**
     * BOTH makes both flags true; TEXT drops only the image, and IMAGE drops only the text.
     */
    val includesImage: Boolean get() = sendAs != SendAs.TEXT
    val includesText: Boolean get() = sendAs != SendAs.IMAGE

    fun toCardOptions() = CardOptions(hebrew, print, morningZmanim, shulTimes, credit)

    /**
     * The order must match the indexes fromSaveList reads, and the enum is stored by name.
     */
    fun toSaveList(): List<Any> = listOf(hebrew, sendAs.name, print, morningZmanim, shulTimes, credit)

    companion object {
        // A shorter or reordered list fails the casts, and an unknown name makes valueOf throw.
        fun fromSaveList(saved: List<*>): ShareOptions = ShareOptions(
            hebrew = saved[0] as Boolean,
            sendAs = SendAs.valueOf(saved[1] as String),
            print = saved[2] as Boolean,
            morningZmanim = saved[3] as Boolean,
            shulTimes = saved[4] as Boolean,
            credit = saved[5] as Boolean,
        )
    }
}
