package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

/**
 * Toppkortet: master-bryteren for beta-modus + forklaringen under. Viser også
 * en diskret "På"/"Av"-brikke i headeren slik at tilstanden er synlig med én gang.
 */
@Composable
fun LazyItemScope.BetaTittelItem(paa: MutableState<Boolean>, prefs: Prefs) {
    // The header chip and the switch share one paa state, so flipping the switch changes the
    // On/Off chip in the same recomposition.
    Seksjon(
        tittel = stringResource(R.string.beta_tittel),
        handling = { BetaMerkelapp(paa) },
    ) {
        BetaBryterInnhold(prefs, paa)
    }
}
