/*
 * Draws the saturation curve for a night, from its start time up to sluttSek, on a percent scale
 * that tops out at 100 with a reference line at 90.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Tidskurve
import no.quavovia.snorkelogg.util.Nattdetaljer

/**
 * minOf throws on an empty list, so punkter must hold at least one point. The lower bound is 2
 * below the lowest reading, capped at 88 and floored at 70. A lowest reading of 93 gives 88, 80
 * gives 78 and 65 gives 70.
 */
internal fun surstoffdelKurve(
    punkter: List<Nattdetaljer.Kurvepunkt>,
    night: Night,
    sluttSek: Int,
): @Composable ColumnScope.() -> Unit = {
    val minsteMaling = punkter.minOf { it.verdi }
    Tidskurve(
        punkter = punkter,
        fra = night.startTime,
        til = sluttSek,
        min = minOf(minsteMaling - 2f, 88f).coerceAtLeast(70f),
        maks = 100f,
        hoyde = 170.dp,
        enhet = " %",
        grense = 90f,
    )
}
