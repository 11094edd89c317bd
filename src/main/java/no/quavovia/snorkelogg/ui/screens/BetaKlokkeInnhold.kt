/*
 * Shows a key-value row for the clock with an on or off value, then a 10-unit gap and a help text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.NokkelVerdi

@Composable
fun ColumnScope.BetaKlokkeInnhold(paa: MutableState<Boolean>) {
    NokkelVerdi(
        tekst = stringResource(R.string.beta_klokke),
        verdi = stringResource(if (paa.value) R.string.felles_paa else R.string.felles_av),
    )
    Avstand(10)
    Hjelpetekst(stringResource(R.string.beta_klokke_om))
}
