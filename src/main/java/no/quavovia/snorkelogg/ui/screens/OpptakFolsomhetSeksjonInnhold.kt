/*
 * Shows a row of five Float choices from -6 to 6 above a help text, and keeps the chosen value in
 * both the shared state and Prefs.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst

internal class OpptakFolsomhetSeksjonInnhold(
    private val prefs: Prefs,
    private val folsomhet: MutableFloatState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The values step by 3 around 0f, which carries the opptak_normal label, and the
        // highlighted choice is whatever nærmeste returns for the current value. Picking a choice
        // writes the state first, which refreshes the Element's subtitle, and then Prefs.
        BrikkeRad(
            tittel = null,
            valg = listOf(
                -6f to stringResource(R.string.folsomhet_svaert_folsom),
                -3f to stringResource(R.string.folsomhet_folsom),
                0f to stringResource(R.string.opptak_normal),
                3f to stringResource(R.string.folsomhet_streng),
                6f to stringResource(R.string.folsomhet_svaert_streng),
            ),
            valgt = nærmeste(folsomhet.floatValue),
            onVelg = { folsomhet.floatValue = it; prefs.folsomhet = it },
        )
        Avstand(12)
        Hjelpetekst(stringResource(R.string.opptak_folsomhet_hjelp))
    }
}
