/*
 * Renders a lazy-list section where the user picks the app language from a row of chips, one per
 * code in Sprak.valg. Picking a code other than the current one updates the shared valgt state,
 * persists the code through Sprak and recreates the hosting activity.
 */
package no.quavovia.snorkelogg.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Sprak

class SprakSeksjonItem(
    private val context: Context,
    private val systemNavn: String,
    private val valgt: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(
            stringResource(R.string.sprak_seksjon),
        ) {
            // Each code is paired with its display name from Sprak.navn, which also gets
            // systemNavn.
            val valg = Sprak.valg.map { kode -> kode to Sprak.navn(kode, systemNavn) }
            // Saves the new language and recreates the activity so it takes effect
            val onValgtSprak = remember(context) {
                { nyKode: String ->
                    if (nyKode != valgt.value) {
                        // Tapping the current code does nothing; if context is not an Activity,
                        // the state and stored code change without a recreate.
                        valgt.value = nyKode
                        Sprak.lagre(context, nyKode)
                        (context as? Activity)?.recreate()
                    }
                }
            }
            BrikkeRad(
                null,
                valg,
                valgt.value,
                onValgtSprak,
            )
            Avstand(12)
            Hjelpetekst(stringResource(R.string.sprak_hjelp))
            Avstand(6)
            Hjelpetekst(stringResource(R.string.sprak_omstart))
        }
    }
}
