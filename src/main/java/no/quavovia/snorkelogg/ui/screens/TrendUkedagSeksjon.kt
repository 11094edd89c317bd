/*
 * Computes the weekday statistics for the chosen nights once per list and shows them in a titled
 * section with a week icon, drawn by TrendUkedagInnhold.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarViewWeek
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Statistikk

/** Seksjon med snorkesnitt per ukedag for de valgte nettene. */
data class TrendUkedagSeksjon(
    val valgte: List<Night>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {

        // remember keyed on valgte skips recomputing Statistikk.ukedager on recompositions that
        // keep an equal list.
        val dager = remember(valgte) { Statistikk.ukedager(valgte) }
        // TrendUkedagInnhold receives the days already computed, not the nights.
        Seksjon(
            tittel = stringResource(R.string.trend_ukedag_tittel),
            ikon = Icons.Filled.CalendarViewWeek,
            undertittel = stringResource(R.string.trend_ukedag_under),
        ) { with(TrendUkedagInnhold(dager)) { invoke() } }
    }
}
