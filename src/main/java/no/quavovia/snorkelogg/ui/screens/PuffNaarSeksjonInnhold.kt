/*
 * Three chip rows set when a puff fires: trigger level, delay and pause between puffs. Each onVelg
 * first writes the picked key to its MutableIntState, so the row recomposes with the new pick, and
 * then saves it to the matching Prefs field. Only the delay and pause rows pass their value
 * through nærmesteInt.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad

/** Innholdet i Når-seksjonen. */
@Composable
internal fun ColumnScope.PuffNaarSeksjonInnhold(
    prefs: Prefs,
    nivaa: MutableIntState,
    etter: MutableIntState,
    pause: MutableIntState,
) {
    // Only keys 2 and 3 are offered, and valgt passes nivaa unchanged, so a stored level other
    // than 2 or 3 equals no chip key.
    BrikkeRad(
        tittel = stringResource(R.string.puff_utloses),
        valg = listOf(
            2 to stringResource(R.string.puff_hoy_snorking),
            3 to stringResource(R.string.puff_bare_episk),
        ),
        valgt = nivaa.intValue,
        onVelg = {
            nivaa.intValue = it
            prefs.puffNivaa = it
        },
    )
    Avstand(16)
    // Keys are seconds. The 60 chip is labelled with min(1) rather than sek(60), but it is still
    // stored as 60 in puffEtterSek.
    BrikkeRad(
        tittel = stringResource(R.string.puff_etter),
        valg = listOf(
            5 to sek(5),
            10 to sek(10),
            15 to sek(15),
            20 to sek(20),
            30 to sek(30),
            45 to sek(45),
            60 to min(1),
        ),
        // Viser nærmeste verdi i listen, så en lagret verdi utenfor
        // brikkene likevel gir en valgt brikke.
        valgt = nærmesteInt(etter.intValue, listOf(5, 10, 15, 20, 30, 45, 60)),
        onVelg = {
            etter.intValue = it
            prefs.puffEtterSek = it
        },
    )
    Avstand(16)
    // Keys here are minutes, stored in puffPauseMin. Snapping only changes valgt: pause keeps a
    // stored value such as 4 until a chip is tapped and overwrites both the state and Prefs.
    BrikkeRad(
        tittel = stringResource(R.string.puff_mellom),
        valg = listOf(
            1 to min(1),
            2 to min(2),
            3 to min(3),
            5 to min(5),
            10 to min(10),
            15 to min(15),
        ),
        // Viser nærmeste verdi i listen, så en lagret pause utenfor
        // brikkene likevel gir en valgt brikke.
        valgt = nærmesteInt(pause.intValue, listOf(1, 2, 3, 5, 10, 15)),
        onVelg = {
            pause.intValue = it
            prefs.puffPauseMin = it
        },
        hjelpetekst = stringResource(R.string.puff_pause_hjelp),
    )
}
