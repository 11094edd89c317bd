/*
 * Shows a bedtime-against-score section for the chosen nights. Statistikk supplies both the point
 * series and the findings, which are passed together to TrendLeggetidInnhold.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Statistikk

/**
 * Leggetid mot score — vises bare når det finnes minst seks punkter.
 */
@Composable
internal fun LazyItemScope.LeggetidSeksjon(valgte: List<Night>) {
    // Both results are remembered with valgte as the key. They are recomputed only when a list
    // that is not equal to the previous one is passed, not on every recomposition.
    val leggetidMotScore = remember(valgte) { Statistikk.leggetidMotScore(valgte) }
    val leggetidsfunn = remember(valgte) {
        Statistikk.leggetidsfunn(valgte)
    }
    if (leggetidMotScore.size >= 6) {
        // TrendLeggetidInnhold is built from both remembered values and invoked with itself as the
        // receiver inside the section body.
        Seksjon(
            stringResource(R.string.trend_leggetid_tittel),
            ikon = Icons.Filled.Bedtime,
            undertittel = stringResource(R.string.trend_leggetid_under),
        ) { with(TrendLeggetidInnhold(leggetidMotScore, leggetidsfunn)) { invoke() } }
    }
}
