/*
 * Renders the automatic-stop section as a lazy list item. One Int state, autoStoppState, holds the
 * stop hour: values 0..23 mean on, and any other value means off. The switch and the chip row both
 * write the state and prefs.autoStoppTime together, so the screen and the stored setting keep the
 * same hour.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Format

/** Når opptaket stoppes av seg selv. */
internal class OpptakSluttItem(
    private val prefs: Prefs,
    private val autoStoppState: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(tittel = stringResource(R.string.opptak_slutt)) {
            var autoStoppTime by autoStoppState
            // Switching on resets the hour to 8 rather than restoring an earlier choice, and -1
            // falls outside 0..23, which hides the chip row below.
            BryterRad(
                tittel = stringResource(R.string.opptak_autostopp),
                påslått = autoStoppTime in 0..23,
                onChange = {
                    // Timen 8 når bryteren slås på, -1 betyr av
                    autoStoppTime = if (it) 8 else -1
                    prefs.autoStoppTime = autoStoppTime
                },
                hjelpetekst = if (autoStoppTime in 0..23) {
                    // Format.klokkeslett is given minutes, so the hour is multiplied by 60: hour 8
                    // passes 480.
                    stringResource(
                        R.string.opptak_autostopp_paa,
                        Format.klokkeslett(autoStoppTime * 60),
                    )
                } else stringResource(R.string.opptak_autostopp_av),
            )
            if (autoStoppTime in 0..23) {
                Avstand(14)
                // Only hours 5 to 11 are offered; each pair is the hour value and its label, for
                // example 7 paired with klokkeslett(420).
                BrikkeRad(
                    tittel = stringResource(R.string.opptak_stopp_klokka),
                    valg = (5..11).map { it to Format.klokkeslett(it * 60) },
                    valgt = autoStoppTime,
                    onVelg = {
                        autoStoppTime = it
                        prefs.autoStoppTime = it
                    },
                )
                Avstand(10)
                Hjelpetekst(stringResource(R.string.opptak_autostopp_hjelp))
            }
        }
    }
}
