/*
 * Maps each learning pick to a drawable resource id, and also draws the same five glyphs straight
 * onto a Compose Canvas. LearningGlyph finds the canvas centre and hands it to one DrawScope
 * drawer per pick. Each drawer places its strokes, arcs and paths at fixed dp offsets from that
 * centre and converts them with toPx. The glyphs therefore stay centred at any canvas size, but
 * they do not scale with it: they span about 7 dp either side of the centre whatever modifier is
 * passed.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.cyvilin.R
import com.cyvilin.data.LearningPick
import kotlin.math.cos
import kotlin.math.sin

/** Small monochrome line glyphs for the learning picks, drawn vector-style. */
fun LearningPick.glyphRes(): Int = when (this) {
    // As an expression with no else branch, this when must name every pick, so a new pick needs a
    // case here before it compiles.
    LearningPick.TEHILIM -> R.drawable.ic_glyph_harp
    LearningPick.PORTION -> R.drawable.ic_glyph_scroll
    LearningPick.HAFTARAH -> R.drawable.ic_glyph_haftarah
    LearningPick.TANYA -> R.drawable.ic_glyph_menorah
    LearningPick.DAF -> R.drawable.ic_glyph_daf
}

/** The same glyph, for the callers that pass the pick (widget pills, lock-screen rows). */
@JvmName("glyphResOf")
fun glyphRes(pick: LearningPick): Int = pick.glyphRes()

@Composable
fun LearningGlyph(pick: LearningPick, color: Color, modifier: Modifier = Modifier.size(24.dp)) {
    Canvas(modifier) {
        // The centre is the only position handed on; every drawer measures from it.
        val c = Offset(size.width / 2f, size.height / 2f)
        when (pick) {
            LearningPick.TEHILIM -> drawHarp(c, color)
            LearningPick.PORTION -> drawScroll(c, color)
            LearningPick.HAFTARAH -> drawHaftarah(c, color)
            LearningPick.TANYA -> drawMenorah(c, color)
            LearningPick.DAF -> drawDaf(c, color)
        }
    }
}

fun DrawScope.drawHarp(c: Offset, color: Color) {
    // Angles run clockwise from three o'clock, so 200° to 400° (40°) passes through the top at
    // 270°, giving a frame over a 10 dp circle.
    drawArc(color, startAngle = 200f, sweepAngle = 200f, useCenter = false,
        topLeft = Offset(c.x - 5.dp.toPx(), c.y - 5.dp.toPx()),
        size = Size(10.dp.toPx(), 10.dp.toPx()), style = Stroke(1.2.dp.toPx()))
    // Three strings sit at x offsets of −2.5, 0 and 2.5 dp, each running from 3 dp above to 4 dp
    // below the centre.
    for (i in -1..1) {
        drawLine(color, Offset(c.x + i * 2.5.dp.toPx(), c.y - 3.dp.toPx()),
            Offset(c.x + i * 2.5.dp.toPx(), c.y + 4.dp.toPx()), strokeWidth = 1.dp.toPx())
    }
}

fun DrawScope.drawScroll(c: Offset, color: Color) {
    drawRoundRect(color, topLeft = Offset(c.x - 5.dp.toPx(), c.y - 3.dp.toPx()),
        size = Size(10.dp.toPx(), 6.dp.toPx()), cornerRadius = CornerRadius(1.dp.toPx()),
        style = Stroke(1.dp.toPx()))
    // The rollers sit at ±5 dp, on the rectangle's side edges, and each spans 4 dp above and below
    // the centre.
    for (dir in listOf(-5f, 5f)) {
        val x = c.x + dir.dp.toPx()
        drawLine(color, Offset(x, c.y - 4.dp.toPx()), Offset(c.x + dir.dp.toPx(), c.y + 4.dp.toPx()),
            strokeWidth = 1.6.dp.toPx())
        // Handles extend each roller from 4 dp out to 6.2 dp, one above and one below.
        for (tip in listOf(-1f, 1f)) {
            drawLine(color, Offset(c.x + dir.dp.toPx(), c.y + tip * 4.dp.toPx()),
                Offset(c.x + dir.dp.toPx(), c.y + tip * 6.2f.dp.toPx()),
                strokeWidth = 0.9.dp.toPx(), cap = StrokeCap.Round)
        }
    }
}

fun DrawScope.drawMenorah(c: Offset, color: Color) {
    val base = c.y - 1.dp.toPx()
    // cups
    for (halfW in listOf(7.2f, 4.8f, 2.4f)) {
        // Each V has a depth equal to its half-width, so its arms lie at 45° and the three cups
        // nest in parallel; halfW 7.2 puts its apex 7.2 dp below the base.
        val cup = Path().apply {
            moveTo(c.x - halfW.dp.toPx(), base)
            lineTo(c.x, base + halfW.dp.toPx())
            lineTo(c.x + halfW.dp.toPx(), base)
        }
        drawPath(cup, color, style = Stroke(1.25.dp.toPx(), cap = StrokeCap.Butt, join = StrokeJoin.Round))
    }
    // flame outline traced every 12 degrees
    val fb = c.y - 3.8f.dp.toPx()
    val flame = Path()
    // This traces 30 points, at 0°, 12° and so on up to 348°.
    for (i in 0 until 360 step 12) {
        val t = Math.toRadians(i.toDouble())
        val s = sin(t).toFloat()
        val co = cos(t).toFloat()
        // The width factor grows from 0.455 at the top (cos 1) to 1.3 at the bottom (cos −1); at
        // 90° it is 0.8775, about 1.32 dp right of the centre.
        val x = (c.x + 1.5f.dp.toPx() * s * ((1 - co) * 0.65f / 2f + 0.35f) * 1.3f)
        // The upper half reaches 2.2 dp above fb and the lower half only 1.54 dp below it, which
        // makes a teardrop.
        val y = fb - 2.2f.dp.toPx() * co * (if (co > 0f) 1f else 0.7f)
        if (i == 0) flame.moveTo(x, y) else flame.lineTo(x, y)
    }
    // Closing joins the 348° point back to the start, so the filled path has no gap.
    flame.close()
    drawPath(flame, color)
}

fun DrawScope.drawHaftarah(c: Offset, color: Color) {
    // parchment roll
    drawLine(color, Offset(c.x - 5.dp.toPx(), c.y - 4.2f.dp.toPx()), Offset(c.x - 5.dp.toPx(), c.y + 4.2f.dp.toPx()), strokeWidth = 1.7.dp.toPx())
    for (tip in listOf(-1f, 1f)) {
        drawLine(color, Offset(c.x - 5.dp.toPx(), c.y + tip * 4.2f.dp.toPx()), Offset(c.x - 5.dp.toPx(), c.y + tip * 6.3f.dp.toPx()),
            strokeWidth = 0.9.dp.toPx(), cap = StrokeCap.Round)
    }
    drawRoundRect(color, topLeft = Offset(c.x - 4.6f.dp.toPx(), c.y - 3.3f.dp.toPx()), size = Size(9.8f.dp.toPx(), 6.6f.dp.toPx()),
        cornerRadius = CornerRadius(0.6f.dp.toPx()), style = Stroke(1.0f.dp.toPx()))
    // The arc's centre, at 5.2 dp right and 2.8 dp down, lies on the sheet's right edge (−4.6 +
    // 9.8). Sweeping 180° from the top draws a curl outside the sheet.
    drawArc(color, startAngle = 270f, sweepAngle = 180f, useCenter = false,
        topLeft = Offset(c.x + 4.0f.dp.toPx(), c.y + 1.6f.dp.toPx()), size = Size(2.4f.dp.toPx(), 2.4f.dp.toPx()),
        style = Stroke(0.9f.dp.toPx()))
    for (dy in listOf(-1.4f, 0.2f, 1.8f)) {
        drawLine(color, Offset(c.x - 2.8f.dp.toPx(), c.y + dy.dp.toPx()), Offset(c.x + 2.8f.dp.toPx(), c.y + dy.dp.toPx()), strokeWidth = 0.6.dp.toPx())
    }
}

fun DrawScope.drawDaf(c: Offset, color: Color) {
    // tractate tab
    drawRoundRect(color, topLeft = Offset(c.x - 2.3f.dp.toPx(), c.y - 6.8f.dp.toPx()), size = Size(4.6f.dp.toPx(), 2.2f.dp.toPx()), cornerRadius = CornerRadius(0.35f.dp.toPx()))
    for (dy in listOf(-2.9f, -0.6f, 1.7f)) {
        drawLine(color, Offset(c.x - 2.3f.dp.toPx(), c.y + dy.dp.toPx()), Offset(c.x + 2.3f.dp.toPx(), c.y + dy.dp.toPx()), strokeWidth = 1.15.dp.toPx())
    }
    // side columns
    for (i in 0..7) {
        // The eight rows run from −6.6 dp (i = 0) to +1.8 dp (i = 7), 1.2 dp apart, on both sides
        // of the centre block.
        val y = c.y + (-6.6f + i * 1.2f).dp.toPx()
        for (side in listOf(-1f, 1f)) {
            drawLine(color, Offset(c.x + side * 3.5f.dp.toPx(), y), Offset(c.x + side * 6.6f.dp.toPx(), y), strokeWidth = 0.5.dp.toPx())
        }
    }
    for (dy in listOf(3.8f, 5.0f, 6.2f)) {
        // Each bottom line stops 0.5 dp short of the centre, which leaves a 1 dp gap between its
        // left and right halves.
        drawLine(color, Offset(c.x - 6.6f.dp.toPx(), c.y + dy.dp.toPx()), Offset(c.x - 0.5f.dp.toPx(), c.y + dy.dp.toPx()), strokeWidth = 0.5.dp.toPx())
        drawLine(color, Offset(c.x + 0.5f.dp.toPx(), c.y + dy.dp.toPx()), Offset(c.x + 6.6f.dp.toPx(), c.y + dy.dp.toPx()), strokeWidth = 0.5.dp.toPx())
    }
}
