/*
 * Shows the beta-mode switch row, then a spacer and a help text, inside a column. The switch reads
 * its state from the shared paa holder. Each toggle writes the new value to both paa and
 * prefs.betaPaa, so the screen and the stored setting stay in step.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst

/** Master-bryteren for beta-modus + den korte forklaringen under. */
@Composable
fun ColumnScope.BetaBryterInnhold(prefs: Prefs, paa: MutableState<Boolean>) {
    BryterRad(
        tittel = stringResource(R.string.beta_bryter),
        påslått = paa.value,
        onChange = remember(prefs) {
            {
                // Updating paa first makes every composable that reads it recompose with the new
                // value, including the header chip.
                paa.value = it
                prefs.betaPaa = it
            }
        },
        hjelpetekst = stringResource(R.string.beta_bryter_under),
    )
    Avstand(12)
    Hjelpetekst(stringResource(R.string.beta_om))
}
