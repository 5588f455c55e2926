/*
 * Draws a sky card from three data inputs: a header with the shaah text and a compass button, then
 * an optional canvas. During the day the canvas shows the sun on a Bezier arc, and at night it
 * shows the moon. Below that come a forced left-to-right row with sunset, countdown and sunrise,
 * and a footer with a moon chip and a Birkat HaLevana badge or status line. The canvas and the
 * footer both position the sun and draw the moon glyph through two private helpers, arcAt and
 * drawMoonPhase. The countdown text is worked out from the wall clock each time the card composes.
 * Apart from the top-level colour constants, no state is shared and no call order is required.
 */
package com.cyvilin.ui.calendar

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.BirkatHaLevanaInfo
import com.cyvilin.data.CelestialArcData
import com.cyvilin.data.MoonPhaseInfo
import java.util.Date
import kotlin.math.PI
import kotlin.math.cos

/**
 * Colour literals are 0xAARRGGBB, so the top byte is alpha. SKY_DARK's 0x33 makes the card
 * background a mostly transparent tint, while the others are fully opaque.
 */
val GOLD_PRIMARY = Color(0xFFD4AF37)
val GOLD_GLOW = Color(0xFFFFE082)
val PARCHMENT_DIM = Color(0xFFB0A898)
val SKY_DARK = Color(0x33221C14)
val MOON_LIGHT = Color(0xFFF2ECD8)

/**
 * The "Celestial Arc" — a day/night sky showing the sun traversing the
 * east→west arc with sunrise/sunset, the current moon phase, and a
 * Birkat HaLevana window badge. A Jerusalem-compass button opens the compass.
 */
@Composable
fun CelestialArcView(
    arcData: CelestialArcData,
    moonInfo: MoonPhaseInfo,
    birkatHaLevana: BirkatHaLevanaInfo,
    isHebrew: Boolean,
    southern: Boolean = false,
    formatTime: (Date) -> String,
    onOpenCompass: () -> Unit,
    onOpenBirkatHaLevana: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Gentle pulse on the sun while it's up.
    val pulseAlpha = if (arcData.isDaytime) {
        // The pulse runs from 0.4 to 0.85 over 2000 ms and then reverses. Reading .value here
        // makes the card recompose on every animation frame while the sun is up. At night the
        // alpha is a fixed 0.
        val infinite = rememberInfiniteTransition(label = "sun_pulse")
        infinite.animateFloat(
            initialValue = 0.4f,
            targetValue = 0.85f,
            animationSpec = infiniteRepeatable(tween(2000), RepeatMode.Reverse),
            label = "pulseAlpha"
        ).value
    } else 0f

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(SKY_DARK)
            .padding(14.dp)
    ) {
        // Header: shaah zmanit readout + compass button.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Weight 1f lets the title column take all the width the icon button leaves over,
            // which keeps the button at the far end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (isHebrew) "קשת השמש ושעות זמניות" else "Celestial Sun Arc & Shaot Zmaniyot",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = arcData.formattedShaah,
                    color = GOLD_PRIMARY,
                    fontSize = 12.sp
                )
            }
            IconButton(onClick = onOpenCompass) {
                Icon(
                    imageVector = Icons.Default.Explore,
                    contentDescription = if (isHebrew) "מצפן ירושלים" else "Jerusalem Compass",
                    tint = GOLD_PRIMARY
                )
            }
        }

        // The arc canvas.
        if (arcData.isLive) {
            // The spacer and canvas appear only when isLive is true. Otherwise the header sits
            // directly above the sunset and sunrise row.
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp),
                contentAlignment = Alignment.Center
            ) {
                Canvas(modifier  = Modifier.fillMaxSize()) {
                    // Offsets 20, 16 and 28 are raw pixels, not dp.
                    val w = size.width
                    val h = size.height
                    val startX = 20f
                    val endX = w - 20f
                    val baseY = h - 16f
                    // A quadratic Bezier's midpoint lies halfway between the baseline and the
                    // control point. Putting ctrlY at two crest heights above baseY makes the apex
                    // exactly crestH above the horizon. For example, with h = 200 px, baseY = 184,
                    // crestH = 172 and ctrlY = -160, so the apex is at y = 12. In fact it is
                    // always 12 px from the top.
                    val crestH = h - 28f
                    val ctrlX = w / 2f
                    val ctrlY = baseY - 2f * crestH

                    // Horizon line.
                    drawLine(
                        color = Color.White.copy(alpha = 0.2f),
                        start = Offset(startX, baseY),
                        end = Offset(endX, baseY),
                        strokeWidth = 1.5f.dp.toPx()
                    )

                    // Faint full-day arc path (quadratic Bezier sun traverses it).
                    val fullArc = Path().apply {
                        // This faint guide runs left to right. It shares its control point with
                        // the sun's path, so the two curves coincide.
                        moveTo(startX, baseY)
                        quadraticBezierTo(ctrlX, ctrlY, endX, baseY)
                    }
                    drawPath(
                        path = fullArc,
                        color = GOLD_PRIMARY.copy(alpha = 0.35f),
                        style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
                    )

                    if (arcData.isDaytime) {
                        // Clamping pins any out-of-range progress to the horizon ends: values
                        // below 0 stay at the eastern (right) end, and values above 1 stay at the
                        // western (left) end. The call below passes endX as the Bezier start, so t
                        // = 0 is the right end.
                        val p = arcData.dayProgress.coerceIn(0f, 1f)
                        // The sun rises on the right (east) and travels toward the left (west).
                        val sun = arcAt(endX, ctrlX, startX, baseY, ctrlY, p)

                        // Traveled segment (solid gold) drawn from t = 0 to p.
                        val traveled = Path().apply {
                            // The traveled part is a 40-segment polyline sampling t = p·i/40 from
                            // the right end. Its last sample is t = p, so it ends exactly under
                            // the sun. When p = 0, every point collapses onto the start.
                            moveTo(endX, baseY)
                            val steps = 40
                            for (i in 1..steps) {
                                val t = p * i / steps
                                val pt = arcAt(endX, ctrlX, startX, baseY, ctrlY, t)
                                lineTo(pt.x, pt.y)
                            }
                        }
                        drawPath(
                            path = traveled,
                            color = GOLD_PRIMARY.copy(alpha = 0.9f),
                            style = Stroke(width = 2.5f.dp.toPx(), cap = StrokeCap.Round)
                        )

                        // Direction arrowhead ahead of the sun, oriented along the tangent.
                        if (p < 0.93f) {
                            // This is the Bezier derivative 2(1−t)(P1−P0) + 2t(P2−P1), with P0 on
                            // the right and P2 on the left. At p = 0.5, dy cancels to 0 and dx =
                            // startX − endX, so the arrow points straight left at the apex. The
                            // arrow is hidden once p reaches 0.93.
                            val u2 = 2f * (1f - p)
                            val t2 = 2f * p
                            var dx = (ctrlX - endX) * u2 + (startX - ctrlX) * t2
                            var dy = u2 * (ctrlY - baseY) + t2 * (baseY - ctrlY)
                            val dLen = kotlin.math.sqrt(dx * dx + dy * dy)
                            // This guard skips the arrow if the tangent has zero length, which
                            // avoids dividing by zero during normalisation.
                            if (dLen > 0f) {
                                dx /= dLen
                                dy /= dLen
                                // The tip sits 20 dp ahead of the sun along the unit tangent, and
                                // the tail is 6 dp back from the tip.
                                val tip = Offset(sun.x + 20.dp.toPx() * dx, sun.y + 20.dp.toPx() * dy)
                                val tail = Offset(tip.x - 6.dp.toPx() * dx, tip.y - 6.dp.toPx() * dy)
                                val wing = 3.5.dp.toPx()
                                // (px, py) is the tangent rotated 90° and scaled to 3.5 dp, so the
                                // triangle's base is 7 dp wide, centred on the tail.
                                val px = -dy * wing
                                val py = dx * wing
                                val arrow = Path().apply {
                                    moveTo(tip.x, tip.y)
                                    lineTo(tail.x + px, tail.y + py)
                                    lineTo(tail.x - px, tail.y - py)
                                    close()
                                }
                                // With no style given, the closed triangle is filled rather than
                                // stroked.
                                drawPath(path = arrow, color = GOLD_GLOW.copy(alpha = 0.85f))
                            }
                        }

                        // Sun glow + core.
                        drawCircle(
                            color = GOLD_GLOW.copy(alpha = pulseAlpha * 0.4f),
                            radius = 12.dp.toPx(),
                            center = sun
                        )
                        // The glow underneath has alpha pulseAlpha·0.4, which swings between 0.16
                        // and 0.34. The 6 dp core fades from white at the centre to gold at the
                        // rim.
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(Color.White, GOLD_PRIMARY),
                                center = sun,
                                radius = 6.dp.toPx()
                            ),
                            radius = 6.dp.toPx(),
                            center = sun
                        )
                    } else if (arcData.isLive) {
                        // At night the moon sits at the horizontal centre, 55% of the crest height
                        // above the horizon, a little above the arc's midpoint height.
                        drawMoonPhase(
                            center = Offset(w / 2f, baseY - crestH * 0.55f),
                            radius = 8.dp.toPx(),
                            phaseFraction = moonInfo.phaseFraction,
                            southern = southern
                        )
                    }
                }
            }
        }

        // West · sunset  … countdown …  sunrise · East, always laid out left to right.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The row is forced left to right so that west stays on the left and east on the
            // right, matching the canvas where the sun rises on the right. The absolute
            // TextAlign.Left and TextAlign.Right values keep the text edges in place as well.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // A missing sunrise or sunset gives an empty time, so only the direction word is
                // shown.
                val srLabel = arcData.sunrise?.let { formatTime(it) } ?: ""
                val ssLabel = arcData.sunset?.let { formatTime(it) } ?: ""
                Text(
                    text = (if (isHebrew) "מערב · שקיעה " else "West · sunset ") + ssLabel,
                    color = PARCHMENT_DIM,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Left,
                    modifier = Modifier.weight(1f)
                )
                // The two weighted labels split the leftover width between them, so the countdown
                // stays centred. It appears only while it is daytime and a sunset time is known.
                countdown(arcData, isHebrew)?.let {
                    Text(
                        text = it,
                        color = GOLD_PRIMARY,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Text(
                    text = (if (isHebrew) "מזרח · הנץ " else "East · sunrise ") + srLabel,
                    color = PARCHMENT_DIM,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Right,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // Bottom: moon phase chip + Birkat HaLevana window badge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The chip glyph's radius is half the 12 dp canvas, which is 6 dp.
                Canvas(modifier = Modifier.size(12.dp)) {
                    drawMoonPhase(
                        center = center,
                        radius = size.minDimension / 2f,
                        phaseFraction = moonInfo.phaseFraction,
                        southern = southern
                    )
                }
                Spacer(Modifier.width(5.dp))
                Text(
                    text = "${moonInfo.phaseName} (${moonInfo.illuminationPercent}%)",
                    color = PARCHMENT_DIM,
                    fontSize = 11.sp
                )
            }
            // An open window shows a clickable badge that calls onOpenBirkatHaLevana. Otherwise
            // the status text is shown, and when that is empty the right side of the footer stays
            // blank.
            if (birkatHaLevana.isOpenNow) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(GOLD_PRIMARY.copy(alpha = 0.25f))
                        .clickable { onOpenBirkatHaLevana() }
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    Text(
                        text = if (isHebrew) "🌕 קדש לבנה ›" else "🌕 Birkat HaLevana Open ›",
                        color = GOLD_PRIMARY,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else if (birkatHaLevana.statusText.isNotEmpty()) {
                Text(
                    text = birkatHaLevana.statusText,
                    color = PARCHMENT_DIM,
                    fontSize = 11.sp
                )
            }
        }
    }
}

/** Draws a phase glyph (waxing lit toward the right, flipped for southern). */
private fun DrawScope.drawMoonPhase(
    center: Offset,
    radius: Float,
    phaseFraction: Float,
    southern: Boolean
) {
    // Faint base disk (so a new moon still reads as an outline).
    drawCircle(color = Color.White.copy(alpha = 0.15f), radius = radius, center = center)

    // This maps the cycle fraction to the lit fraction: f = 0 gives 0, f = 0.25 gives 0.5, f = 0.5
    // gives 1, and f = 0.75 gives 0.5. Below 0.01 the glyph is just the faint disk.
    val phase = ((1.0 - cos(2.0 * PI * phaseFraction.toDouble())) / 2.0).toFloat()
    if (phase < 0.01f) return

    // Lens path: right half = lit limb, left = terminator (fakes a crescent).
    val rx = kotlin.math.max(kotlin.math.abs(1f - 2f * phase) * radius, 0.5f)
    // The first arc traces the right half of the disk clockwise from top to bottom, starting a new
    // subpath. The second arc returns from bottom to top on an ellipse of half-width rx. For phase
    // < 0.5 it sweeps back through the right side, leaving a crescent; otherwise it sweeps through
    // the left, giving a gibbous shape. For example, phase 0.25 gives rx = 0.5·radius, so the lit
    // sliver spans from center.x + 0.5r to center.x + r. At phase 0.5, rx is floored to 0.5 px and
    // the result is a half disk.
    val lens = Path().apply {
        arcTo(Rect(center, radius), -90f, 180f, true)
        arcTo(
            Rect(
                left = center.x - rx, top = center.y - radius,
                right = center.x + rx, bottom = center.y + radius
            ),
            90f, if (phase < 0.5f) -180f else 180f, false
        )
        close()
    }
    val waxing = phaseFraction < 0.5f
    // The glyph is mirrored unless exactly one of waxing and southern is true. So a waxing
    // northern moon is lit on the right, and a waning northern moon or a waxing southern moon is
    // lit on the left.
    val flip = if (waxing != southern) 1f else -1f

    // The horizontal scale of −1 mirrors about the moon's centre. Saving and restoring keeps that
    // mirror from affecting anything drawn later in the same scope.
    drawContext.canvas.save()
    drawContext.transform.scale(flip, 1f, center)
    drawPath(path = lens, color = MOON_LIGHT)
    drawContext.canvas.restore()
}

/** Quadratic Bezier sun position at parameter t∈[0,1]. */
private fun arcAt(
    startX: Float, ctrlX: Float, endX: Float,
    baseY: Float, ctrlY: Float, t: Float
): Offset {
    // This is the standard quadratic Bezier. Both endpoints share baseY, so only the control point
    // lifts the curve. At t = 0.5, x = 0.25·startX + 0.5·ctrlX + 0.25·endX.
    val u = 1f - t
    return Offset(
        u * u * startX + 2f * u * t * ctrlX + t * t * endX,
        u * u * baseY + 2f * u * t * ctrlY + t * t * baseY
    )
}

/**
 * Minutes come from integer division, so partial minutes are dropped, and a sunset already past
 * clamps to 0. For example, 135 minutes ahead formats as "2h 15m to sunset". The text is
 * recomputed only when the card recomposes.
 */
private fun countdown(arcData: CelestialArcData, isHebrew: Boolean): String? {
    if (!arcData.isDaytime) return null
    val sunset = arcData.sunset ?: return null
    val mins = ((sunset.time - System.currentTimeMillis()) / 60_000L).coerceAtLeast(0)
    val h = mins / 60
    val m = mins % 60
    return if (isHebrew) "עוד %d:%02d לשקיעה".format(h, m)
    else "%dh %02dm to sunset".format(h, m)
}
