/*
 * Draws the night-table settings section as a lazy list item. Each control reads a state held by
 * the caller and, on change, writes both that state and the matching Prefs field, so the screen
 * and the stored setting update together. The controls nest: everything after the dark-mode switch
 * appears only while it is on, and the clock switch appears only while the screen stays on.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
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
import no.quavovia.snorkelogg.ui.components.Seksjon

@Composable
internal fun LazyItemScope.NattbordInnstillingerItem(
    prefs: Prefs,
    paaState: MutableState<Boolean>,
    slukkState: MutableState<Boolean>,
    klokkeState: MutableState<Boolean>,
    dempState: MutableIntState
) {
    Seksjon(tittel = stringResource(R.string.nattb_skjerm)) {
        BryterRad(
            tittel = stringResource(R.string.nattb_mork),
            påslått = paaState.value,
            onChange = { paaState.value = it; prefs.nattbordsmodus = it },
            hjelpetekst = stringResource(R.string.nattb_mork_under)
        )
        // Hiding these rows writes nothing, so their Prefs values are kept and come back unchanged
        // when dark mode is switched on again.
        if (paaState.value) {
            Avstand(14)
            // The switch shows "stay on", which is the inverse of the stored "slukk" flag
            BryterRad(
                tittel = stringResource(R.string.nattb_staa),
                påslått = !slukkState.value,
                onChange = { slukkState.value = !it; prefs.nattbordSlukk = !it },
                hjelpetekst = stringResource(if (!slukkState.value) R.string.nattb_staa_paa
                else R.string.nattb_staa_av)
            )
            // Turning "stay on" off sets slukk to true, which removes this clock row on the next
            // recomposition.
            if (!slukkState.value) {
                Avstand(14)
                BryterRad(
                    tittel = stringResource(R.string.nattb_klokke),
                    påslått = klokkeState.value,
                    onChange = { klokkeState.value = it; prefs.nattbordKlokke = it },
                    hjelpetekst = stringResource(if (klokkeState.value) R.string.nattb_klokke_paa
                    else R.string.nattb_klokke_av)
                )
            }
            Avstand(16)
            // The chip keys 5, 10, 15, 30 and 60 are the ints written to nattbordDempEtter. The
            // selected chip is found by passing the current value and the same keys to
            // nærmesteInt.
            BrikkeRad(
                tittel = stringResource(R.string.nattb_dempes),
                valg = listOf(5 to sek(5), 10 to sek(10), 15 to sek(15), 30 to sek(30), 60 to min(1)),
                valgt = nærmesteInt(dempState.intValue, listOf(5, 10, 15, 30, 60)),
                onVelg = { dempState.intValue = it; prefs.nattbordDempEtter = it }
            )
            Avstand(12)
            Hjelpetekst(stringResource(R.string.nattb_hjelp))
        }
    }
}
