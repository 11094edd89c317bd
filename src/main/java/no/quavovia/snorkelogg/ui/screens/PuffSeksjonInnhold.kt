/*
 * Chip rows for how and how hard a puff is given, plus a row with a test button. maate and styrke
 * are the same state objects the test button reads, so a test right after a pick uses that pick
 * without going through Prefs.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Puffspiller
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.HandlingRad

/** Innholdet i Puffen-seksjonen. */
@Composable
internal fun ColumnScope.PuffSeksjonInnhold(
    prefs: Prefs,
    maate: MutableIntState,
    styrke: MutableIntState,
    context: Context,
    puffspiller: Puffspiller,
) {
    // Saving goes through lagreMaate rather than the inline state-then-Prefs pair that the styrke
    // row uses.
    BrikkeRad(
        tittel = stringResource(R.string.puff_maate),
        valg = listOf(
            0 to stringResource(R.string.puff_vibrasjon),
            1 to stringResource(R.string.puff_lyd),
            2 to stringResource(R.string.puff_begge),
        ),
        valgt = maate.intValue,
        onVelg = { lagreMaate(prefs, maate, it) },
    )
    Avstand(16)
    // Strength keys are 1 to 3. valgt is not snapped, so a stored value outside that range equals
    // no chip key.
    BrikkeRad(
        tittel = stringResource(R.string.puff_styrke),
        valg = listOf(
            1 to stringResource(R.string.puff_styrke_1),
            2 to stringResource(R.string.puff_styrke_2),
            3 to stringResource(R.string.puff_styrke_3),
        ),
        valgt = styrke.intValue,
        onVelg = {
            styrke.intValue = it
            prefs.puffStyrke = it
        },
    )
    Avstand(16)
    // The button lambda gets the state holders themselves, so their values are read at click time,
    // not when this row is composed.
    HandlingRad(
        tittel = stringResource(R.string.puff_kjenn),
        knapp = { PuffTestKnapp(context, puffspiller, styrke, maate) },
        hjelpetekst = stringResource(R.string.puff_kjenn_under),
    )
}
