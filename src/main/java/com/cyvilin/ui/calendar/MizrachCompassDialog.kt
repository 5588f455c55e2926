/*
 * Shows a dialog whose compass arrow turns toward the bearing that MizrachCalculator returns for
 * the given coordinates, relative to where the device is facing. A DisposableEffect registers a
 * sensor listener that converts each reading to a true-north heading, smooths it and writes it
 * into deviceHeading. Each change of that state recomposes the dialog. The recomposition
 * recomputes the calculator result, the hysteresis alignment flag, the haptic pulse and the
 * unwrapped arrow rotation, and the Canvas blocks then draw the dial from those values. The
 * listener is unregistered when the coordinates change or the dialog leaves composition.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.HapticFeedbackConstants
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.cyvilin.data.MizrachCalculator
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

// ── Compass Content Dialog ────────────────────────────────────────────────

@Composable
fun MizrachCompassDialog(
    latitude: Double,
    longitude: Double,
    isHebrew: Boolean,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val view = LocalView.current

    // Smoothed true heading in degrees within [0, 360), written only by the sensor listener; it
    // keeps its last value when the effect restarts for new coordinates.
    var deviceHeading by remember { mutableFloatStateOf(0f) }
    var hasSensor by remember { mutableStateOf(true) }
    // Set once a pulse has fired for the current aligned stretch, so entering alignment yields one
    // haptic pulse and leaving clears it.
    var lastVibratedAlignment by remember { mutableStateOf(false) }

    // Keyed on the coordinates, so a new location disposes the old listener and recomputes
    // declination before registering again.
    DisposableEffect(latitude, longitude) {
        // Built with zero altitude and the current time; the declination is added to the magnetic
        // azimuth to get a true one, e.g. magnetic 100° with declination −4° gives 96°.
        val geomagneticField = GeomagneticField(
            latitude.toFloat(), longitude.toFloat(), 0f, System.currentTimeMillis()
        )
        val declination = geomagneticField.declination.toDouble()

        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Prefer the rotation vector; fall back to the legacy orientation sensor
        val rotVecSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // The orientation sensor already reports azimuth in degrees in values[0], so it needs no
        // matrix work below.
        val sensor = rotVecSensor ?: sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        if (sensor == null) {
            hasSensor = false
            // DisposableEffect must end in an onDispose in both branches; with no sensor there is
            // nothing to release.
            onDispose { }
        } else {
            val listener = object : SensorEventListener {
                // sx and cy hold the filtered sine and cosine of the heading; primed makes the
                // first sample seed them directly instead of easing in from (0, 0).
                private var sx = 0.0; private var cy = 0.0; private var primed = false
                // Buffers reused on every callback rather than allocated per event.
                private val rotationMatrix = FloatArray(9)
                private val orientation = FloatArray(3)

                override fun onSensorChanged(event: SensorEvent) {
                    val rawAzimuth = when (event.sensor.type) {
                        Sensor.TYPE_ROTATION_VECTOR -> {
                            // getOrientation gives azimuth in radians within [−π, π]; adding 360
                            // after conversion maps it to [0, 360), e.g. −π/2 → −90 → 270.
                            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                            SensorManager.getOrientation(rotationMatrix, orientation)
                            ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360)
                        }
                        Sensor.TYPE_ORIENTATION -> event.values[0].toDouble()
                        else -> return
                    }
                    // The sum may fall outside [0, 360), which is harmless because only its sine
                    // and cosine are used next.
                    val trueAzimuth = rawAzimuth + declination
                    // Low-pass filter on the unit vector so the heading wraps cleanly at 0°/360°
                    val azimuthRad = Math.toRadians(trueAzimuth)
                    // Filtering sine and cosine instead of degrees avoids the wrap jump: averaging
                    // 359° and 1° as numbers gives 180°, but as vectors gives 0°. Each update
                    // moves 15% of the way toward the new sample.
                    if (!primed) { sx = sin(azimuthRad); cy = cos(azimuthRad); primed = true }
                    else { sx += (sin(azimuthRad) - sx) * 0.15; cy += (cos(azimuthRad) - cy) * 0.15 }
                    // atan2 takes the sine part first, so the angle is measured clockwise from
                    // north; the result is normalized to [0, 360).
                    deviceHeading = ((Math.toDegrees(atan2(sx, cy)) + 360) % 360).toFloat()
                }
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
            onDispose { sensorManager.unregisterListener(listener) }
        }
    }

    // deviceHeading is a key, so the calculation reruns on every smoothed sensor update.
    val mizrach = remember(latitude, longitude, deviceHeading, isHebrew) {
        MizrachCalculator.calculate(latitude, longitude, deviceHeading, 5f, isHebrew)
    }

    // ── Alignment detection with hysteresis (enter at 5°, exit at 9°) ─────
    val angleDelta = Math.abs(
        ((mizrach.bearingDegrees - deviceHeading) % 360 + 540) % 360 - 180
    )
    // angleDelta is the absolute shortest angular gap, e.g. bearing 10 and heading 350 give ((−340
    // + 540) % 360) − 180 = 20. Alignment turns on at ≤5° and off only above 9°, so a gap of 7°
    // keeps whatever state was already set and jitter near the edge does not flicker.
    var aligned by remember { mutableStateOf(false) }
    if (!aligned && angleDelta <= 5f) aligned = true
    else if (aligned && angleDelta > 9f) aligned = false

    // Eases between 0 and 1 over 400 ms; it blends the ring colour, widens the ring stroke and
    // brightens the arrow tip.
    val glow by animateFloatAsState(
        if (aligned) 1f else 0f,
        tween(400),
        label = "align_glow",
    )

    // Haptic pulse on alignment lock-in
    LaunchedEffect(aligned) {
        // The effect restarts only when aligned flips; the flag adds a second guard so one lock-in
        // gives one pulse.
        if (aligned && !lastVibratedAlignment) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            lastVibratedAlignment = true
        } else if (!aligned) {
            lastVibratedAlignment = false
        }
    }

    // Shortest-path compass rotation
    val targetRotation = (mizrach.bearingDegrees - deviceHeading + 360f) % 360f
    // Kept unwrapped so the animation never spins the long way around; it starts at the first
    // target so the arrow does not sweep in from zero.
    var accumulatedRotation by remember { mutableFloatStateOf(targetRotation) }
    // Adds the signed shortest step to the target, e.g. accumulated 350 and target 10: ((10 − 350)
    // % 360 + 540) % 360 − 180 = 20, giving 370 and a 20° turn instead of −340°. Once it has
    // caught up, the step is 0 and the value stays put.
    accumulatedRotation += ((targetRotation - accumulatedRotation) % 360f + 540f) % 360f - 180f
    val animatedRotation by animateFloatAsState(
        accumulatedRotation, tween(200), label = "compass_rotation"
    )

    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF1E1A16))
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = if (isHebrew) "כיוון התפילה לירושלים (מזרח)" else "Mizrach (Jerusalem Direction)",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(onClick = onDismiss, modifier = Modifier.size(28.dp)) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                        tint = Color.White,
                    )
                }
            }

            Box(
                modifier = Modifier
                    .size(200.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF12100E)),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val cx = size.width / 2f; val cy = size.height / 2f
                    // The ring is inset 12 px from the edge, and the tick marks below run from
                    // this radius 12 px inward.
                    val radius = size.width / 2f - 12f
                    drawCircle(
                        color = lerp(Color(0x33B0A898), GOLD_PRIMARY, glow),
                        radius = radius,
                        style = Stroke(width = (1.5f + glow * 2f).dp.toPx())
                    )
                    // Subtracting 90° turns compass angles, where 0 is up, into canvas angles,
                    // where 0 points right and y grows downward, so the red 0° tick sits at the
                    // top. These ticks do not rotate, so the top stands for the direction the
                    // device faces.
                    listOf(0, 90, 180, 270).forEach { angle ->
                        val rad = Math.toRadians(angle - 90.0)
                        drawLine(
                            color = if (angle == 0) Color(0xFFEF5350) else Color(0xFFB0A898),
                            start = Offset((cx + (radius - 12f) * cos(rad)).toFloat(),
                                           (cy + (radius - 12f) * sin(rad)).toFloat()),
                            end   = Offset((cx + radius * cos(rad)).toFloat(),
                                           (cy + radius * sin(rad)).toFloat()),
                            strokeWidth = 2.dp.toPx(),
                        )
                    }
                }
                // Rotates the whole arrow layer clockwise by the animated angle; the arrow is
                // drawn pointing up, so it points up exactly when heading equals bearing.
                Box(
                    modifier = Modifier.fillMaxSize().rotate(animatedRotation),
                    contentAlignment = Alignment.Center,
                ) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        val cx = size.width / 2f; val cy = size.height / 2f
                        val arrowLength = size.width / 2f - 24f
                        val arrowPath = Path().apply {
                            // Triangle with its tip arrowLength above the centre and a 32 px wide
                            // base on the centre line.
                            moveTo(cx, cy - arrowLength); lineTo(cx - 16f, cy); lineTo(cx + 16f, cy); close()
                        }
                        drawPath(arrowPath, brush = Brush.verticalGradient(
                            listOf(
                                lerp(GOLD_PRIMARY, GOLD_GLOW, glow),
                                Color(0xFF8C6D1F),
                            )
                        ))
                        drawCircle(Color.White, 5.dp.toPx(), Offset(cx, cy))
                    }
                }
            }

            // Swaps the bearing readout for the aligned message with a 400 ms fade, driven by the
            // same hysteresis flag as the glow.
            Crossfade(
                targetState = aligned,
                modifier = Modifier.height(22.dp),
                animationSpec = tween(400),
                label = "align_text",
            ) { isAligned ->
                if (isAligned) {
                    Text(
                        text = if (isHebrew) "✦ פונה בדיוק לירושלים ✦" else "✦ Aligned with Jerusalem ✦",
                        color = GOLD_PRIMARY,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        text = if (isHebrew)
                            "כיוון: ${mizrach.cardinalDirection} (${mizrach.bearingDegrees.toInt()}°)"
                        else
                            "Bearing: ${mizrach.cardinalDirection} (${mizrach.bearingDegrees.toInt()}°)",
                        color = Color.White,
                        fontSize = 13.sp,
                    )
                }
            }

            // Distances are truncated with toInt, so 99.9 shows as 99; the English line shows
            // miles and kilometres, the Hebrew line kilometres only.
            val distLine = if (isHebrew)
                "${mizrach.distanceKm.toInt()} ק\"מ להר הבית, ירושלים"
            else
                "${mizrach.distanceMiles.toInt()} mi (${mizrach.distanceKm.toInt()} km) to Temple Mount"
            Text(text = distLine, color = PARCHMENT_DIM, fontSize = 12.sp)
        }
        }
    }
}
