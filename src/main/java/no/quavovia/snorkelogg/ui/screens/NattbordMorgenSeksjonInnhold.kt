/*
 * Builds the body of the nattb_morgen section: a main switch and, only while it is on, a second
 * switch, a row of minute choices and a help text. Each control writes its new value first to its
 * Compose state, which triggers recomposition, and then to the matching Prefs property.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst

internal class NattbordMorgenSeksjonInnhold(
    private val prefs: Prefs,
    private val morgen: MutableState<Boolean>,
    private val overLaas: MutableState<Boolean>,
    private val morgenEtter: MutableIntState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        BryterRad(
            stringResource(R.string.nattb_morgen_vekk), morgen.value,
            { morgen.value = it; prefs.morgenVekking = it },
            hjelpetekst = stringResource(R.string.nattb_morgen_vekk_under),
        )
        // Turning the main switch off only hides the dependent controls, and overLaas and
        // morgenEtter keep their values in state and Prefs.
        if (morgen.value) {
            Avstand(14)
            // The help line under this switch changes between two strings to follow the current
            // overLaas value.
            BryterRad(
                stringResource(R.string.nattb_morgen_laas), overLaas.value,
                { overLaas.value = it; prefs.morgenOverLaas = it },
                hjelpetekst = stringResource(if (overLaas.value) R.string.nattb_morgen_laas_paa else R.string.nattb_morgen_laas_av),
            )
            Avstand(16)
            // The choices are 10, 20, 30 and 60 minutes, and the highlighted one is whatever
            // nærmesteInt returns for the stored value and that same list.
            BrikkeRad(
                tittel = stringResource(R.string.nattb_morgen_etter),
                valg = listOf(10 to min(10), 20 to min(20), 30 to min(30), 60 to timer(1.0)),
                valgt = nærmesteInt(morgenEtter.intValue, listOf(10, 20, 30, 60)),
                onVelg = { morgenEtter.intValue = it; prefs.morgenEtterMin = it },
            )
            Avstand(12)
            Hjelpetekst(stringResource(R.string.nattb_morgen_hjelp))
        }
    }
}
