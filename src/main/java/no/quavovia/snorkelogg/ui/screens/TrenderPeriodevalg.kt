/*
 * Shows the period options as a chip row whose selected value is read from and written back into
 * the shared integer state.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import no.quavovia.snorkelogg.ui.components.BrikkeRad

@Composable
internal fun LazyItemScope.TrenderPeriodevalg(periode: MutableIntState) {
    BrikkeRad(
        null,
        valg = periodevalg(),
        valgt = periode.intValue,
        onVelg = { periode.intValue = it },
    )
}
