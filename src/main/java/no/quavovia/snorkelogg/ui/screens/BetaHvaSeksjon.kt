/*
 * Wraps the clock status in a titled section for use as a lazy list item. It passes the shared
 * beta state through, so the status follows the switch.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Status for hva som er i gang. */
@Composable
fun LazyItemScope.BetaHvaSeksjon(paa: MutableState<Boolean>) {
    Seksjon(tittel = stringResource(R.string.beta_hva_tittel)) {
        BetaKlokkeInnhold(paa)
    }
}
