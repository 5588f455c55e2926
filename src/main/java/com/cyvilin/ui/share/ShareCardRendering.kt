package com.cyvilin.ui.share

import com.cyvilin.data.ShabbatCard
import com.cyvilin.data.UserPreferences
import java.time.LocalDate

/** Builds the card starting at [from] and renders its bitmap; null when no card can be built. */
internal suspend fun loadRendered(
    from: LocalDate, prefs: UserPreferences, options: ShareOptions,
): Rendered? {
    // When no card can be built, rendering is skipped and null is returned.
    val card = ShabbatCard.build(from, prefs, options.toCardOptions()) ?: return null
    // The options stay with the bitmap, so sharing uses the choices that drew it.
    return Rendered(options, card, ShabbatCardRenderer.render(card, options.print, options.hebrew))
}
