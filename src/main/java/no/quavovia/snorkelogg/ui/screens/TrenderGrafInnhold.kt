/*
 * Fills the trend score section: when no nights are selected it shows an empty-chart message;
 * otherwise it shows the trend chart, an 8-unit spacer and a help text below it.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.TomGraf
import no.quavovia.snorkelogg.ui.components.TrendGraf

@Composable
internal fun ColumnScope.TrenderGrafInnhold(
    valgte: List<Night>,
    aapneNatt: (Long) -> Unit,
) {
    if (valgte.isEmpty()) {
        TomGraf(stringResource(R.string.trend_ingen_i_periode))
    } else {
        // A tapped night is reduced to its id before reaching aapneNatt, so the caller only needs
        // an id-based opener.
        TrendGraf(valgte, paaNatt = { aapneNatt(it.id) })
        Avstand(8)
        Hjelpetekst(stringResource(R.string.trend_graf_hjelp))
    }
}
