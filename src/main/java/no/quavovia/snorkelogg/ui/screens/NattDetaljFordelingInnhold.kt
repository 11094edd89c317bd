/*
 * Draws a distribution bar from the night's quiet, light, loud and epic durations, followed by a
 * spacer and a help text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.FordelingsStolpe
import no.quavovia.snorkelogg.ui.components.Hjelpetekst

@Composable
internal fun ColumnScope.NattDetaljFordelingInnhold(natt: Night) {
    // The four durations are passed by position, so they must stay in the order FordelingsStolpe
    // expects.
    FordelingsStolpe(
        natt.quietMs,
        natt.lightMs,
        natt.loudMs,
        natt.epicMs
    )
    Avstand(14)
    Hjelpetekst(stringResource(R.string.natt_importert_ingen_graf))
}
