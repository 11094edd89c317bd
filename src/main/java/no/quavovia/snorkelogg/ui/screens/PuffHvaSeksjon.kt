/*
 * Builds the section explaining puff: a short text, a main on/off switch and, only while that is
 * on, a back-only switch. Both switches write straight to their MutableState and to Prefs; no
 * scheduler is called. The back-only subtitle picks one of three strings, with a warning first
 * when sleep-position detection is off.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon

/**
 * «Hva det er»-seksjon: kort tekst + på/av og evt. bare-på-ryggen.
 */
class PuffHvaSeksjon(
    private val prefs: Prefs,
    private val paa: MutableState<Boolean>,
    private val kunRygg: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Seksjon(stringResource(R.string.puff_hva), ikon = Icons.Filled.Vibration) {
            Hjelpetekst(stringResource(R.string.puff_hva_tekst))

            Avstand(14)

            // Switching off only hides the back-only row; kunRygg and prefs.puffKunPaaRygg keep
            // their value.
            BryterRad(
                tittel = stringResource(R.string.puff_slaa_paa),
                påslått = paa.value,
                onChange = { p -> paa.value = p; prefs.puffPaa = p },
            )

            // Statusteksten for "kun på ryggen" sier fra når sovestilling-gjenkjenning er av.
            if (paa.value) {
                Avstand(14)
                BryterRad(
                    tittel = stringResource(R.string.puff_kun_rygg),
                    påslått = kunRygg.value,
                    onChange = { p -> kunRygg.value = p; prefs.puffKunPaaRygg = p },
                    hjelpetekst = stringResource(
                        when {
                            // Checked first and read from prefs, not from a state: with detection
                            // off the krever text shows even if kunRygg is true; with detection
                            // on, kunRygg true gives puff_kun_rygg_paa.
                            !prefs.sovestillingPaa -> R.string.puff_kun_rygg_krever
                            kunRygg.value -> R.string.puff_kun_rygg_paa
                            else -> R.string.puff_kun_rygg_av
                        }
                    ),
                )
            }
        }
    }
}
