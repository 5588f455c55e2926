package com.cyvilin.data

/**
 * Formats a weekly card as WhatsApp text: *bold* emphasis and blank-line paragraphs.
 */
object ShabbatCardText {

    /** Appends one line; with no argument, a blank line. */
    private fun StringBuilder.line(text: String = "") {
        append(text).append('\n')
    }

    /** Hebrew script anywhere in the closing greeting marks the card as Hebrew. */
    private fun isHebrew(card: Card): Boolean =
        card.closing.any { it in '\u0590'..'\u05FF' }

    /** The full WhatsApp message for one card; ends with exactly one newline. */
    fun format(card: Card): String {
        val hebrew = isHebrew(card)
        val sb = StringBuilder()
        sb.line("\uD83D\uDD6F\uFE0F *${card.title}*")
        sb.line(card.dayDates)
        if (card.city.isNotBlank()) sb.line("📍 ${card.city}")
        card.eves.forEach { eve ->
            sb.line()
            // The eve's own date heads its block, in bold.
            sb.line("*${eve.gregorian} · ${eve.name}*")
            val candleLabel = if (hebrew) "הדלקת נרות" else "Candle lighting"
            val notBefore = if (eve.notBefore) (if (hebrew) "לא לפני " else "not before ") else ""
            // The "not before" prefix stays outside the bold span, so only the time is emphasized.
            sb.line("\uD83D\uDD6F\uFE0F $candleLabel: $notBefore*${eve.candleLighting}*")
            val sunsetLabel = if (hebrew) "שקיעה" else "Sunset"
            sb.line("🌇 $sunsetLabel: ${eve.sunset}")
        }
        sb.line()
        sb.line("*${card.dayName}*")
        card.morning.forEach { (name, t) ->
            val icon = if (name.contains("Shema") || name.contains("\u05E7\u05F4\u05E9")) "📖" else "🙏"
            sb.line("$icon $name: $t")
        }
        val havdalahLabel = if (hebrew) "הבדלה" else "Havdalah"
        sb.line("✨ $havdalahLabel: *${card.havdalah}*")
        if (card.shul.isNotEmpty()) {
            sb.line()
            sb.line(if (hebrew) "*בבית הכנסת*" else "*At shul*")
            card.shul.forEach { (t, desc) -> sb.line("$t: $desc") }
        }
        if (card.lessons.isNotEmpty()) {
            sb.line()
            sb.line(if (hebrew) "*שיעורים*" else "*Lessons*")
            card.lessons.forEach { (t, desc) -> sb.line("$t: $desc") }
        }
        if (card.notes.isNotEmpty()) {
            sb.line()
            card.notes.forEach { sb.line(it) }
        }
        sb.line()
        // Footer and credit may each be null; when both are null this writes a blank line.
        sb.line(listOfNotNull(card.footer, card.credit).joinToString(" · "))
        sb.line(card.closing)
        // Trailing blank lines, e.g. from an empty closing, collapse so the message ends with
        // exactly one newline.
        return sb.toString().trimEnd() + "\n"
    }
}
