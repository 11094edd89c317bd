/*
 * Wraps the switch for saving clips in a titled section as a lazy-list item. It passes prefs and
 * the lagre state through unchanged, so the switch's local value and the stored setting stay
 * paired.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjonen med bryteren for lagring av klipp. */
@Composable
fun LazyItemScope.KlippLagreItem(
    prefs: Prefs,
    lagre: MutableState<Boolean>,
) {
    Seksjon(stringResource(R.string.klipp_seksjon)) {
        KlippLagreSeksjon(prefs, lagre)
    }
}
