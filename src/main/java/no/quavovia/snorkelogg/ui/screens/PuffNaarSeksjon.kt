/*
 * Wraps the Når content in a titled Seksjon. The three MutableIntState holders come from the
 * caller, so a pick made inside changes the caller's state directly as well as being written to
 * Prefs.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjonen Når: nivå, ventetid og pause mellom puffer. */
@Composable
internal fun LazyItemScope.PuffNaarSeksjon(
    prefs: Prefs,
    nivaa: MutableIntState,
    etter: MutableIntState,
    pause: MutableIntState,
) {
    Seksjon(tittel = stringResource(R.string.puff_naar)) {
        PuffNaarSeksjonInnhold(prefs, nivaa, etter, pause)
    }
}
