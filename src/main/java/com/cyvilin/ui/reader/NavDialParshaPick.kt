/*
 * Sends a "parsha" pick for one Torah portion with its dotted ref, a label prefixed פרשת or
 * Parashat, and its aliyot list, which the other pick kinds leave empty.
 */
package com.cyvilin.ui.reader

import com.cyvilin.data.TorahNavigation

internal class NavDialParshaPick(
    private val onPick: (String, String, String, List<String>) -> Unit,
    private val pr: TorahNavigation.Parsha,
    private val hebrew: Boolean,
) : () -> Unit {
    override operator fun invoke() {
        onPick(
            "parsha",
            pr.dottedRef,
            if (hebrew) "פרשת ${pr.he}" else "Parashat ${pr.en}",
            pr.aliyot,
        )
    }
}
