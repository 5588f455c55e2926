package com.cyvilin.ui.share

import com.cyvilin.data.Card
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * All pixel math for the share card. Height depends on the card content, so rather than rendering
 * and measuring the overflow, the layout is computed up front here as a column of [Block]s, and
 * [scaleFor] picks the largest of [SCALES] at which that column fits in [BUDGET].
 */
internal object CardLayout {

    const val WIDTH = 1080
    const val HEIGHT = 1350

    const val SIDE = 80
    const val CONTENT_WIDTH = WIDTH - 2 * SIDE // 920

    // Block heights in px at scale 1.0; [blocks] multiplies them by the chosen scale.
    const val H_CANDLES = 84
    const val H_CAPTION = 44
    const val H_TITLE_LINE = 104
    const val H_CITY_PILL = 56
    const val H_CITY = 78
    const val H_DATES_LINE = 44
    const val H_SECTION = 58
    const val H_ROW = 56
    const val H_NOTE_LINE = 42

    const val H_TILES = 236
    const val GAP_TILES = 24
    const val GAP_HEADER = 28
    const val GAP_FOOTER = 24
    const val GAP_NOTES = 18

    const val FONT_CANDLES = 60f
    const val FONT_TITLE = 76f
    const val FONT_DATES = 32f
    const val FONT_CITY = 30f
    const val FONT_CAPTION = 28f
    const val FONT_TILE_TIME = 84f
    const val FONT_TILE_LABEL = 32f
    const val FONT_TILE_SUB = 26f
    const val FONT_SECTION = 26f
    const val FONT_ROW = 34f
    const val FONT_NOTE = 30f
    const val FONT_FOOTER = 24f
    // The footer font scales down with the rest of the card but never below this.
    const val MIN_FONT_FOOTER = 20f
    const val TITLE_CHAR_WIDTH = 0.60f
    const val CHAR_WIDTH = 0.55f

    const val TOP = 64
    const val BOTTOM = 56

    const val BUDGET = HEIGHT - TOP - BOTTOM // 1230
    // Share of the content width the footer gets when a credit sits beside it.
    const val FOOTER_SHARE = 0.64f

    fun footerFont(scale: Float): Float = max(MIN_FONT_FOOTER, FONT_FOOTER * scale)
    fun footerWidth(card: Card): Int =
        if (card.credit == null) CONTENT_WIDTH else (CONTENT_WIDTH * FOOTER_SHARE).toInt()
    const val FOOTER_LINE_RATIO = 1.34f // line pitch vs font size

    /** Estimated number of wrapped lines for [text], clamped to 1..[max]. */
    fun lines(text: String, font: Float, width: Int, max: Int, charWidth: Float = CHAR_WIDTH): Int =
        ceil(text.length * font * charWidth / width).toInt().coerceIn(1, max)

    data class Block(
        val height: Int,
        val kind: Kind = Kind.SPACE,
        val section: Int = 0,
        val index: Int = 0,
        val lines: Int = 1,
    )

    /** Which piece this block is. */
    enum class Kind { SPACE, CANDLES, CAPTION, TITLE, DATES, CITY, TILES, SECTION, ROW, NOTE, FOOTER }

    data class Section(val title: String, val rows: List<Pair<String, String>>)

    // The card is Hebrew when its closing contains characters from the Hebrew block.
    fun isHebrew(card: Card): Boolean = card.closing.any { it in '\u0590'..'\u05FF' }

    fun caption(card: Card): String {
        // Trailing '!' and spaces are stripped before uppercasing.
        val text = card.closing.trimEnd('!', ' ')
        return if (isHebrew(card)) text else text.uppercase(Locale.ROOT)
    }

    fun candleLabel(card: Card): String = if (isHebrew(card)) "הדלקת נרות" else "Candle lighting"

    fun havdalahLabel(card: Card): String = if (isHebrew(card)) "הבדלה" else "Havdalah"

    fun notBefore(card: Card): String = if (isHebrew(card)) "לא לפני " else "not before "

    fun havdalahSub(card: Card): String {
        // Without a " – " separator, the whole dayName is used.
        val day = card.dayName.substringAfterLast(" – ")
        return (if (isHebrew(card)) "מוצאי " else "Motzei ") + day
    }

    fun sections(card: Card): List<Section> {
        val hebrew = isHebrew(card)
        val out = mutableListOf<Section>()

        // Candle lighting for the eves after the first
        if (card.eves.size > 1) {
            out += Section(
                title = if (hebrew) "הדלקת נרות" else "CANDLE LIGHTING",
                rows = card.eves.drop(1).map {
                    "${it.name} · ${it.gregorian}" to
                        if (it.notBefore) notBefore(card) + it.candleLighting else it.candleLighting
                },
            )
        }

        // ZMANIM (sunset)
        val sunset = card.eves.firstOrNull()
        val zmanim = buildList {
            if (sunset != null) add("${if (hebrew) "שקיעה" else "Sunset"} · ${sunset.gregorian}" to sunset.sunset)
            card.morning.forEach { (label, value) ->
                add(if (sunset != null) "$label · ${sunset.name}" to value else label to value)
            }
        }
        if (zmanim.isNotEmpty()) {
            out += Section(if (hebrew) "זמני היום" else "ZMANIM", zmanim)
        }

        if (card.shul.isNotEmpty()) {
            out += Section(if (hebrew) "בבית הכנסת" else "AT SHUL", card.shul)
        }
        if (card.lessons.isNotEmpty()) {
            out += Section(if (hebrew) "שיעורים" else "LESSONS", card.lessons)
        }
        return out
    }

    /**
     * Tried from the biggest (1.0) down to the smallest (0.64) until one fits; when none does,
     * [scaleFor] falls back to the last step.
     */
    val SCALES = listOf(1f, 0.94f, 0.88f, 0.82f, 0.76f, 0.70f, 0.64f)
    /**
     * This computes the layout once per scale tried, then once more at the chosen scale.
     */
    fun blocks(card: Card): List<Block> = blocks(card, scaleFor(card))

    /**
     * SCALES runs from largest to smallest, so the first fit is the largest scale that fits. If
     * nothing fits even at 0.64, the card is laid out at 0.64 anyway and overruns BUDGET.
     */
    fun scaleFor(card: Card): Float =
        SCALES.firstOrNull { fits(blocks(card, it)) } ?: SCALES.last()

    fun fits(blocks: List<Block>): Boolean = blocks.sumOf { it.height } <= BUDGET

    fun blocks(card: Card, scale: Float): List<Block> {
        // A height in px at scale 1.0, scaled and rounded.
        fun px(height: Int) = (height * scale).roundToInt()

        return buildList {
            add(Block(px(H_CANDLES), Kind.CANDLES))
            add(Block(px(H_CAPTION), Kind.CAPTION))
            val titleLines = lines(card.title, FONT_TITLE * scale, CONTENT_WIDTH, 3, TITLE_CHAR_WIDTH)
            // The line height is rounded before it is multiplied by the line count. For example,
            // at 0.88, 104 becomes 92, so 2 lines take 184px.
            add(Block(px(H_TITLE_LINE) * titleLines, Kind.TITLE, lines = titleLines))
            val dateLines = lines(card.dayDates, FONT_DATES * scale, CONTENT_WIDTH, 2)
            add(Block(px(H_DATES_LINE) * dateLines, Kind.DATES, lines = dateLines))

            if (card.city.isNotBlank()) {
                add(Block(px(H_CITY), Kind.CITY))
            }
            add(Block(px(GAP_HEADER)))
            add(Block(px(H_TILES), Kind.TILES))
            add(Block(px(GAP_TILES)))
            sections(card).forEachIndexed { sectionIndex, section ->
                add(Block(px(H_SECTION), Kind.SECTION, sectionIndex))
                section.rows.indices.forEach { row ->
                    add(Block(px(H_ROW), Kind.ROW, sectionIndex, row))
                }
            }
            if (card.notes.isNotEmpty()) {
                add(Block(px(GAP_NOTES)))
                card.notes.forEachIndexed { noteIndex, note ->
                    val noteLines = lines(note, FONT_NOTE * scale, CONTENT_WIDTH, 3)
                    add(Block(px(H_NOTE_LINE) * noteLines, Kind.NOTE, index = noteIndex, lines = noteLines))
                }
            }
            add(Block(px(GAP_FOOTER)))

            // The footer height is the line pitch times the number of lines.
            val fontPx = footerFont(scale)
            val footerLines = lines(card.footer, fontPx, footerWidth(card), 3)
            // The footer font never drops below 20px, so the footer stops shrinking at low scales.
            // For example, at 0.64 the font is 20 (not 15.36), each line is 26.8px, and two lines
            // take 54px.
            add(Block((fontPx * FOOTER_LINE_RATIO * footerLines).roundToInt(), Kind.FOOTER, lines = footerLines))
        }
    }
}
