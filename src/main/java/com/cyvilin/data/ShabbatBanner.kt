package com.cyvilin.data

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The top-of-screen candle-lighting + havdalah line, derived from already-loaded Shabbat times.
 */
object ShabbatBanner {

    /**
     * The banner text for "right now", or null when there is nothing to show.
     *   - candle lighting still ahead        -> candle-lighting label and time
     *   - shabbat in, havdalah still ahead   -> "Shabbat Shalom · Havdalah 21:02"
     *   - shabbat in, havdalah null          -> "Shabbat Shalom"
     *   - after havdalah / non-Shabbat week  -> null
     *
     * [nowMs] and [locale] are passed in rather than read from the clock/device.
     */
    fun text(
        times: ShabbatTimesResult?,
        nowMs: Long,
        hebrew: Boolean,
        timeFormat: ZmanimTimeFormat,
        locale: Locale = Locale.getDefault(),
    ): String? {
        if (times == null) return null
        // 12h or 24h clock, following the user's time format.
        val fmt = SimpleDateFormat(if (timeFormat == ZmanimTimeFormat.TWELVE_HOUR) "h:mm a" else "HH:mm", locale)
        val candles = times.candleLighting
        val havdalah = times.havdalah

        // A future candle-lighting time wins over everything else, even when a havdalah time is
        // also known.
        return if (candles != null && nowMs < candles.time) {
            val kindLabel = ShabbatTimes.candles(hebrew, times.fromExistingFlame)
            "$kindLabel ${ShabbatTimes.formatCandleLighting(hebrew, fmt.format(candles))}"
        } else if (havdalah == null || nowMs < havdalah.time) {
            // Past candle lighting, or with none given, the greeting needs a candle time or a
            // Shabbat/Yom Tov flag; an ordinary week gives null.
            if (candles != null || times.isShabbat || times.isYomTov) {
                val shalom = if (hebrew) "\u05e9\u05b7\u05c1\u05d1\u05b8\u05bc\u05ea \u05e9\u05b8\u05c1\u05dc\u05d5\u05b9\u05dd" else "Shabbat Shalom"
                val hav = havdalah?.let { ShabbatTimes.ltr(fmt.format(it)) }
                if (hav == null) shalom
                else shalom + (if (hebrew) " · הבדלה " else " · Havdalah ") + hav
            } else {
                null
            }
        } else {
            null // havdalah passed
        }
    }

    /**
     * Whether the banner shows HAVDALAH rather than candle lighting -- the same branch [text] takes.
     */
    fun showsHavdalah(times: ShabbatTimesResult?, nowMs: Long): Boolean {
        if (times == null) return false
        val candles = times.candleLighting
        // With no havdalah time this returns false, although text may still show the bare
        // greeting.
        val havdalah = times.havdalah ?: return false
        // Must stay in step with text's middle branch, limited to a known havdalah time.
        return (candles == null || nowMs >= candles.time) &&
                nowMs < havdalah.time &&
                (candles != null || times.isShabbat || times.isYomTov)
    }
}
