/*
 * Draws a scatter of bedtime points, labelled from the earliest to the latest bedtime as clock
 * times, then a help text that states the effect only when there is a finding and it is marked
 * clear.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Punktsky
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Statistikk

/** Punktsky over leggetid, med tekst om utslaget når funnet er tydelig. */
data class TrendLeggetidInnhold(
    val punkter: List<Statistikk.Punkt>,
    val funn: Statistikk.Leggetidsfunn?,
) {
    @Composable
    operator fun ColumnScope.invoke() {

        // punkter must not be empty, because minOf and maxOf throw on an empty list.
        val min = Statistikk.leggetidSomKlokke(punkter.minOf { it.x })
        val max = Statistikk.leggetidSomKlokke(punkter.maxOf { it.x })
        Punktsky(punkter, min, max)
        Avstand(10)
        Hjelpetekst(
            funn?.let {
                // Both medians are offset by 1080 before formatting; a null finding and one not
                // marked clear both fall back to the same no-effect text.
                if (it.erTydelig) stringResource(
                    R.string.trend_leggetid_utslag,
                    Format.klokkeslett(it.senMedian + 1080),
                    it.endringProsent.roundToInt(),
                    Format.klokkeslett(it.tidligMedian + 1080),
                ) else stringResource(R.string.trend_leggetid_ingen)
            } ?: stringResource(R.string.trend_leggetid_ingen)
        )
    }
}
