/*
 * Wraps the three "how much" choice rows in a titled section as a lazy-list item. The three int
 * states supply each row's selected value, and prefs receives the same value whenever a choice is
 * tapped.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjonen «Hvor mye». */
@Composable
fun LazyItemScope.KlippOmfangItem(
    prefs: Prefs,
    maks: MutableIntState,
    sekunder: MutableIntState,
    dager: MutableIntState,
) {
    Seksjon(stringResource(R.string.klipp_hvor_mye)) {
        KlippOmfangSeksjon(prefs, maks, sekunder, dager)
    }
}
