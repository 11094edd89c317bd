package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst

/**
 * Bryteren for om klipp lagres.
 *
 * `lagre`-verdien lokalt og `prefs` er to kopier av samme verdi: den ene tegnes det fra, den andre
 * lagres det til. Lokalverdien finnes for at endringen vises med en gang.
 */
@Composable
fun ColumnScope.KlippLagreSeksjon(prefs: Prefs, lagre: MutableState<Boolean>) {
    // The switch draws from lagre, never from prefs.
    BryterRad(
        stringResource(R.string.klipp_lagre),
        lagre.value,
        {
            // Local state is set first so the switch redraws at once; prefs only stores the value
            // and is not read back here.
            lagre.value = it
            prefs.lagreKlipp = it
        },
        hjelpetekst = stringResource(R.string.klipp_lagre_under),
    )
    Avstand(12)
    Hjelpetekst(stringResource(R.string.klipp_hjelp))
}
