/*
 * Renders the sleep-position section as a lazy list item. It first checks whether a
 * Stillingsmaaler built from context reports finnes; only then is the on/off switch shown,
 * otherwise a single explanation text takes its place. The switch shares stillingState with its
 * owner and also writes each change to prefs.sovestillingPaa.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Stillingsmaaler
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Innstillinger for stillingsmåleren, om enheten har sensor for den. */
internal class OpptakStillingItem(
    private val context: Context,
    private val prefs: Prefs,
    private val stillingState: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // remember keeps the result across recompositions, so Stillingsmaaler is constructed when
        // the item enters composition, not on every redraw.
        val harSensor = remember { Stillingsmaaler(context).finnes }
        Seksjon(
            tittel = stringResource(R.string.stilling_tittel),
            ikon = Icons.Filled.Bed,
            undertittel = stringResource(R.string.stilling_undertittel),
        ) {
            Hjelpetekst(stringResource(R.string.stilling_hva))
            Avstand(14)
            // When harSensor is false, stillingState is neither read nor changed here.
            if (harSensor) {
                var stillingPaa by stillingState
                BryterRad(
                    tittel = stringResource(R.string.stilling_slaa_paa),
                    påslått = stillingPaa,
                    onChange = {
                        stillingPaa = it
                        prefs.sovestillingPaa = it
                    },
                    hjelpetekst = stringResource(
                        if (stillingPaa) R.string.stilling_paa_under
                        else R.string.stilling_av_under
                    ),
                )
                // The placement hint appears only while the switch is on and disappears as soon as
                // it is turned off.
                if (stillingPaa) {
                    Avstand(12)
                    Hjelpetekst(stringResource(R.string.stilling_plassering))
                }
            } else {
                // Uten sensor vises bare en forklaring.
                Hjelpetekst(stringResource(R.string.stilling_ingen_sensor))
            }
        }
    }
}
