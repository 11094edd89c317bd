/*
 * Renders the measures section as a lazy list item holding one switch. The switch reads and writes
 * the shared huskState, so other readers of that state see each change, and every toggle is also
 * written to prefs.husketiltak.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjonen for tiltak. */
internal class OpptakHuskItem(
    private val prefs: Prefs,
    private val huskState: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(tittel = stringResource(R.string.opptak_tiltak)) {
            var husk by huskState
            // onChange updates the state first, which redraws the switch, then copies the same
            // value to prefs.
            BryterRad(
                tittel = stringResource(R.string.opptak_husk),
                påslått = husk,
                onChange = { husk = it; prefs.husketiltak = it },
                hjelpetekst = stringResource(R.string.opptak_husk_under),
            )
        }
    }
}
