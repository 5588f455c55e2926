/*
 * Draws a share card for a Card into a new fixed-size ARGB bitmap. render paints the background
 * from a Palette chosen by the print flag, then takes a scale factor, an ordered list of blocks
 * and the sections from CardLayout. It walks the blocks from top to bottom with a running y, and
 * hands each block to a Drawer, which picks a drawing routine by the block's kind. Drawer holds
 * the canvas, palette, direction, scale and typefaces that all of its helpers share. Text that
 * would not fit its band is made smaller step by step, and the whole canvas is scaled down when
 * the block heights add up to more than the budget.
 */
package com.cyvilin.ui.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import com.cyvilin.data.Card
import kotlin.math.ceil

/**
 * Draws the share card onto a Canvas. Layout itself is the shared [CardLayout];
 * each block is drawn inside the vertical band that the layout reserves for it.
 */
object ShabbatCardRenderer {

    private const val W = CardLayout.WIDTH
    private const val H = CardLayout.HEIGHT
    private const val PAD = CardLayout.TOP
    private const val SIDE = CardLayout.SIDE
    private const val SAFE = CardLayout.BUDGET

    /**
     * Each call returns a new bitmap. The print flag chooses the colours. The rtl flag sets the
     * text direction and mirrors the tiles, rows and footer. A null typeface falls back to the
     * platform defaults.
     */
    fun render(
        card: Card,
        print: Boolean,
        rtl: Boolean,
        typeface: Typeface? = null,
    ): Bitmap {
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Palette(print)
        background(c, p)

        val s = CardLayout.scaleFor(card)
        val blocks = CardLayout.blocks(card, s)
        val sections = CardLayout.sections(card)
        val body = typeface ?: Typeface.DEFAULT
        // When a typeface is given, the title uses a bold form of that typeface and not a serif;
        // SERIF is used only when the typeface is null.
        val serif = Typeface.create(typeface ?: Typeface.SERIF, Typeface.BOLD)
        val d = Drawer(c, card, p, rtl, s, body, serif, sections)

        // Render-only safety net: scale the whole card down if the blocks overflow.
        c.save()
        // The pivot is the top centre, so the card shrinks towards it; for example, if the blocks
        // add up to 25% more than SAFE, then k = 1/1.25 = 0.8. Block heights and y stay in
        // unscaled units, because the canvas matrix applies the scale to positions as well.
        val total = blocks.sumOf { it.height }
        if (total > SAFE) {
            val k = SAFE.toFloat() / total
            c.scale(k, k, W / 2f, PAD.toFloat())
        }

        var y = PAD.toFloat()
        var first = true
        for (b in blocks) {
            // one hairline above the first section and one above the footer
            if (b.kind == CardLayout.Kind.SECTION && first) { d.goldRule(y); first = false }
            // This rule sits 12*s above the footer band, so it is drawn inside the space of the
            // block before it.
            if (b.kind == CardLayout.Kind.FOOTER) d.goldRule(y - 12f * s)
            d.draw(b, y)
            y += b.height
        }
        // This matches the save above, so the scale set for the blocks does not stay on the canvas
        // after render returns.
        c.restore()
        return bmp
    }

    /**
     * In the print palette both gradient colours are white, so the fill is flat. In the dark
     * variant, a faint gold radial glow is centred above the top edge (y = -135), and six fixed
     * white dots are drawn on top of it. The inset rounded border is drawn last, in both variants.
     */
    private fun background(c: Canvas, p: Palette) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = LinearGradient(0f, 0f, 0f, H.toFloat(),
            p.background, p.backgroundDeep, Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, W.toFloat(), H.toFloat(), paint)
        if (p.stars) {
            paint.shader = RadialGradient(W / 2f, -135f, 669.6f,
                0x2EFFD255, 0x00FFD255, Shader.TileMode.CLAMP)
            c.drawRect(0f, 0f, W.toFloat(), H.toFloat(), paint)
            paint.shader = null
            paint.color = 0xFFFFFFFF.toInt()
            for ((x, y, o) in listOf(
                Triple(100f, 75f, 0.55f), Triple(300f, 145f, 0.30f),
                Triple(950f, 100f, 0.55f), Triple(825f, 210f, 0.30f),
                Triple(150f, 275f, 0.35f), Triple(1000f, 300f, 0.25f),
            )) {
                // Setting color resets the alpha, so the opaque white is set once before the loop
                // and the alpha is set for each star; for example, 0.55 * 255 = 140.25, which
                // becomes 140.
                paint.alpha = (o * 255).toInt()
                c.drawCircle(x, y, 2.5f, paint)
            }
        }
        // The shader must be cleared again here, because in the print variant the linear gradient
        // is still set and would override the border colour.
        paint.shader = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2.5f
        paint.color = p.border
        c.drawRoundRect(RectF(20f, 20f, W - 20f, H - 20f), 32f, 32f, paint)
    }

    /**
     * Each helper draws straight onto the shared canvas at the y it is given. Sizes are multiplied
     * by s, and horizontal placement is based on side and cw.
     */
    private class Drawer(
        val c: Canvas,
        val card: Card,
        val p: Palette,
        val rtl: Boolean,
        val s: Float,
        val body: Typeface,
        val serif: Typeface,
        val sections: List<CardLayout.Section>,
    ) {
        val side = SIDE.toFloat()
        val cw = CardLayout.CONTENT_WIDTH
        val he = CardLayout.isHebrew(card)
        val start = Layout.Alignment.ALIGN_NORMAL
        val center = Layout.Alignment.ALIGN_CENTER

        /**
         * A fresh TextPaint is made for each call, because fitted and fitWidth change textSize in
         * place, and that change must not carry over to other blocks.
         */
        fun paint(sp: Float, color: Int, tf: Typeface = body) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = sp; this.color = color; typeface = tf
        }

        fun layout(text: CharSequence, pt: TextPaint, width: Int, align: Layout.Alignment,
                   oneLine: Boolean = false): StaticLayout {
            // The width is kept at 1 px or more, because widths found by subtraction, such as a
            // row name or the footer credit, can reach zero or less.
            val b = StaticLayout.Builder.obtain(text, 0, text.length, pt, maxOf(1, width))
                .setAlignment(align)
                .setTextDirection(if (rtl) TextDirectionHeuristics.RTL
                else TextDirectionHeuristics.LTR)
                .setIncludePad(false)
            if (oneLine) { b.setMaxLines(1); b.setEllipsize(TextUtils.TruncateAt.END) }
            return b.build()
        }

        /** shrinks the font until the text fits [maxHeight] */
        fun fitted(text: CharSequence, pt: TextPaint, width: Int, maxHeight: Float,
                   align: Layout.Alignment): StaticLayout {
            var layout = layout(text, pt, width, align)
            // Each pass makes the font 6% smaller (40 → 37.6 → 35.34 …). The loop stops at 12 px
            // even if the text is still too tall, so the layout it returns can be taller than
            // maxHeight.
            while (layout.height > maxHeight && pt.textSize > 12f) {
                pt.textSize *= 0.94f
                layout = layout(text, pt, width, align)
            }
            return layout
        }

        /** draws [l] with its top-left corner at ([x], [y]) */
        fun at(l: StaticLayout, x: Float, y: Float) {
            c.save(); c.translate(x, y); l.draw(c); c.restore()
        }

        /**
         * The layout is as wide as the content, so its own alignment decides the horizontal
         * position; here the layout is only centred vertically within the block's height h.
         */
        fun band(l: StaticLayout, y: Float, h: Int) =
            at(l, side, y + (h - l.height) / 2f)

        fun goldRule(y: Float) {
            val rule = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The alpha is set after the colour, so the line is the gold at about 40% opacity
                // (102/255).
                color = p.gold; alpha = 102; strokeWidth = 1.5f
            }
            c.drawLine(side, y, side + cw, y, rule)
        }

        fun draw(b: CardLayout.Block, y: Float) {
            when (b.kind) {
                CardLayout.Kind.CANDLES -> {
                    val pt = paint(CardLayout.FONT_CANDLES * s, p.text, Typeface.DEFAULT)
                    band(layout("🕯️🕯️", pt, cw, center), y, b.height)
                }
                CardLayout.Kind.CAPTION -> {
                    val pt = paint(CardLayout.FONT_CAPTION * s, p.accentText)
                    // Hebrew text gets much tighter letter spacing than the wide tracking used for
                    // other scripts.
                    pt.letterSpacing = if (he) 0.05f else 0.30f
                    band(fitted(CardLayout.caption(card), pt, cw, b.height.toFloat(), center), y, b.height)
                }
                CardLayout.Kind.TITLE -> {
                    val pt = paint(CardLayout.FONT_TITLE * s, p.text, serif)
                    band(fitted(card.title, pt, cw, b.height.toFloat(), center), y, b.height)
                }
                CardLayout.Kind.DATES -> {
                    val pt = paint(CardLayout.FONT_DATES * s, p.secondary)
                    band(fitted(card.dayDates, pt, cw, b.height.toFloat(), center), y, b.height)
                }
                CardLayout.Kind.CITY -> city(y)
                CardLayout.Kind.TILES -> tiles(y, b.height)
                CardLayout.Kind.SECTION -> {
                    val pt = paint(CardLayout.FONT_SECTION * s, p.accentText, Typeface.create(body, Typeface.BOLD))
                    pt.letterSpacing = if (he) 0.03f else 0.18f
                    val l = layout(sections[b.section].title, pt, cw, start, oneLine = true)
                    // the band's bottom padding sits below the text
                    at(l, side, y + b.height - l.height - 8 * s)
                }
                CardLayout.Kind.ROW -> row(b, y)
                CardLayout.Kind.NOTE -> {
                    val pt = paint(CardLayout.FONT_NOTE * s, p.text)
                    band(fitted(card.notes[b.index], pt, cw, b.height.toFloat(), start), y, b.height)
                }
                CardLayout.Kind.FOOTER -> footer(y, b.height)
                else -> {}
            }
        }

        /**
         * The font is first made small enough that the label plus 48*s of padding fits the content
         * width. The pill is then the text width plus 48*s, centred; with cw = 1000, w = 400 and s
         * = 1, left = side + 276 and the right edge is side + 724, so the pill is centred on side
         * + 500.
         */
        fun city(y: Float) {
            val pt = paint(CardLayout.FONT_CITY * s, p.text)
            val label = "📍 ${card.city}"
            fitWidth(label, pt, cw - 48 * s)
            // Rounding up and adding 2 px keep the one-line layout of width w from cutting the
            // label short with an ellipsis because of rounding.
            val w = ceil(pt.measureText(label)).toInt() + 2
            val h = CardLayout.H_CITY_PILL * s
            val top = y + 12 * s
            val left = side + (cw - w) / 2f - 24 * s
            val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE; strokeWidth = 2f; color = p.pill
            }
            val rect = RectF(left, top, left + w + 48 * s, top + h)
            c.drawRoundRect(rect, h / 2f, h / 2f, ring)
            val l = layout(label, pt, w, center, oneLine = true)
            at(l, left + 24 * s, top + (h - l.height) / 2f)
        }

        /** text wider than [max] px steps its font size down until it fits */
        fun fitWidth(text: String, pt: TextPaint, max: Float) {
            // Each step makes the font 5% smaller, down to a 12 px floor; text that is still too
            // wide is then cut short by the one-line ellipsis in layout.
            while (pt.measureText(text) > max && pt.textSize > 12f) pt.textSize *= 0.95f
        }

        fun tiles(y: Float, h: Int) {
            // Only the first eve is used; if there is none, the date and candle time are empty
            // strings and both tiles are still drawn.
            val eve = card.eves.firstOrNull()
            val gap = 24 * s
            val tw = (cw - gap) / 2f
            val date = eve?.let {
                if (it.notBefore) "${it.gregorian} · ${CardLayout.notBefore(card).trim()}"
                else it.gregorian ?: ""
            } ?: ""
            val candles = eve?.candleLighting ?: ""
            val havdalah = card.havdalah
            val data = listOf(
                Triple(CardLayout.candleLabel(card), date, candles),
                Triple(CardLayout.havdalahLabel(card), CardLayout.havdalahSub(card), havdalah),
            )
            val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = p.tileFill }
            val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE; strokeWidth = 2.5f; color = p.tileStroke
            }
            val top = y + 4 * s
            val th = h - 8 * s
            data.forEachIndexed { idx, (head, sub, time) ->
                // in RTL the first tile sits on the right
                val col = if (rtl) 1 - idx else idx
                val left = side + col * (tw + gap)
                val rect = RectF(left, top, left + tw, top + th)
                c.drawRoundRect(rect, 28 * s, 28 * s, fill)
                c.drawRoundRect(rect, 28 * s, 28 * s, stroke)

                // The inner width leaves 16*s of padding on each side of the tile, which matches
                // the x offset used when the parts are drawn.
                val inner = (tw - 32 * s).toInt()
                val headPaint = paint(CardLayout.FONT_TILE_LABEL * s, p.text); fitWidth(head, headPaint, inner.toFloat())
                val subPaint = paint(CardLayout.FONT_TILE_SUB * s, p.secondary); fitWidth(sub, subPaint, inner.toFloat())
                val timePaint = paint(CardLayout.FONT_TILE_TIME * s, p.tileTime, Typeface.create(body, Typeface.BOLD))
                timePaint.fontFeatureSettings = "tnum"
                fitWidth(time, timePaint, inner.toFloat())
                val parts = listOf(
                    layout(head, headPaint, inner, center, oneLine = true),
                    layout(sub, subPaint, inner, center, oneLine = true),
                    layout(time, timePaint, inner, center, oneLine = true),
                )
                // These are the gaps added above each line: none above the label, 4*s above the
                // subtitle and 10*s above the time.
                val spaces = listOf(0f, 4 * s, 10 * s)
                // The block is the three line heights plus 14*s of gaps, and the starting ty
                // centres it in the tile height th.
                val block = parts.sumOf { it.height } + spaces.sum()
                // the three lines are centred vertically in the tile
                var ty = top + (th - block) / 2f
                parts.forEachIndexed { i, part ->
                    ty += spaces[i]
                    at(part, left + 16 * s, ty)
                    ty += part.height
                }
            }
        }

        fun row(b: CardLayout.Block, y: Float) {
            val sec = sections[b.section]
            val (name, time) = sec.rows[b.index]
            val namePaint = paint(CardLayout.FONT_ROW * s, p.rowName)
            val timePaint = paint(CardLayout.FONT_ROW * s, p.rowTime)
            timePaint.fontFeatureSettings = "tnum"
            // The time is limited to half the content width, and the name gets what is left after
            // the time and the gap, cut short with an ellipsis if it is longer.
            fitWidth(time, timePaint, cw * 0.5f)
            val tw = ceil(timePaint.measureText(time)).toInt() + 2
            val gap = 24 * s
            val nameLayout = layout(name, namePaint, (cw - tw - gap).toInt(), start, oneLine = true)
            val timeLayout = layout(time, timePaint, tw, start, oneLine = true)
            // name and time sit at opposite ends; in RTL the time goes to the left
            val nameX = if (rtl) side + tw + gap else side
            // In LTR the time ends at the right edge (side + cw - tw). In RTL it starts at side,
            // and the name starts after the time and the gap.
            val timeX = if (rtl) side else side + cw - tw
            at(nameLayout, nameX, y + (b.height - nameLayout.height) / 2f)
            at(timeLayout, timeX, y + (b.height - timeLayout.height) / 2f)
            // A dashed separator is drawn along the bottom of each row except the last row of its
            // section.
            if (b.index < sec.rows.size - 1) {
                val dash = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = p.separator; strokeWidth = 1.5f
                    pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 0f)
                }
                c.drawLine(side, y + b.height, side + cw, y + b.height, dash)
            }
        }

        /**
         * The notes fill the width given by footerWidth and sit on the bottom of the band, on the
         * right in RTL. If there is no credit, the method returns after the notes. Otherwise, the
         * credit takes the rest of the content width (cw - half) on the other side, and
         * ALIGN_OPPOSITE pushes it to the outer edge.
         */
        fun footer(y: Float, h: Int) {
            val size = CardLayout.footerFont(s)
            val half = CardLayout.footerWidth(card)
            val notesPaint = paint(size, p.secondary)
            val notes = fitted(card.footer, notesPaint, half, h.toFloat(), start)
            val nx = if (rtl) side + cw - half else side
            val base = y + h
            at(notes, nx, base - notes.height)

            val credit = card.credit ?: return
            val cx = cw - half
            val creditPaint = paint(size, p.credit)
            // The credit is fitted 8 px narrower than its layout width, which leaves a small gap
            // between it and the notes.
            fitWidth(credit, creditPaint, cx - 8f)
            val creditLayout = layout(credit, creditPaint, cx,
                Layout.Alignment.ALIGN_OPPOSITE, oneLine = true)
            // the credit fills the rest of the row beside the notes
            at(creditLayout, if (rtl) side else side + half, base - creditLayout.height)
        }
    }

    /** Colours for the print variant and the dark, starry variant */
    private class Palette(print: Boolean) {
        val background = if (print) 0xFFFFFFFF.toInt() else 0xFF1A1A2E.toInt()
        val backgroundDeep = if (print) 0xFFFFFFFF.toInt() else 0xFF0D0D1A.toInt()
        val stars = !print
        val text = if (print) 0xFF111111.toInt() else 0xFFE8D5B7.toInt()
        val secondary = if (print) 0xFF555555.toInt() else 0xFFB0A898.toInt()
        val rowName = if (print) 0xFF222222.toInt() else 0xFFDDD6C6.toInt()
        val rowTime = if (print) 0xFF111111.toInt() else 0xFFF4F1EA.toInt()
        val gold = 0xFFD4AF37.toInt()
        val accentText = if (print) 0xFF7A5C00.toInt() else 0xFFD4AF37.toInt()
        val tileTime = if (print) 0xFF111111.toInt() else 0xFFFFD255.toInt()
        /**
         * Literals whose top byte is below 0x80, such as 0x14D4AF37, are already Int; literals
         * like 0xAAD4AF37 are Long in Kotlin and need toInt().
         */
        val tileFill = if (print) 0x14D4AF37 else 0x14FFD255
        val tileStroke = if (print) 0xAAD4AF37.toInt() else 0x47FFD255
        val border = if (print) 0xB3D4AF37.toInt() else 0x59D4AF37
        val pill = if (print) 0x40000000 else 0x29FFFFFF
        val separator = if (print) 0x26000000 else 0x17FFFFFF
        val credit = if (print) 0xFF777777.toInt() else 0x8CFFFFFF.toInt()
    }
}
