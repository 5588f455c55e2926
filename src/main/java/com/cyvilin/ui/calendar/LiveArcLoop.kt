/*
 * Keeps a produced arc state current: each pass recomputes the arc on the Default dispatcher,
 * publishes it, then sleeps until the next minute boundary.
 */
package com.cyvilin.ui.calendar

import androidx.compose.runtime.ProduceStateScope
import com.cyvilin.data.CelestialArcData
import com.cyvilin.data.CelestialCalculator
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Recalculates the arc once a minute, aligned to the next minute boundary; falls back to [arc]. */
internal suspend fun liveArcLoop(
    scope: ProduceStateScope<CelestialArcData>,
    arc: CelestialArcData,
    lat: Double,
    lng: Double,
    hebrew: Boolean,
) {
    while (true) {
        val now = Date()
        scope.value = withContext(Dispatchers.Default) {
            CelestialCalculator.calculate(
                lat, lng,
                targetDate = arc.sunrise ?: now, currentRealTime = now,
                isHebrew = hebrew,
            )
        } ?: arc
        // Example: at 12:00:45.300, now.time % 60000 is 45300, so the delay is 14700 ms and the
        // next pass runs at 12:01:00.
        delay(60_000L - (now.time % 60_000L))
    }
}
