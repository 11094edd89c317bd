/*
 * Builds the charging-reminder section: one switch bound to lading and prefs.ladPaaminnelse, with
 * a subtitle that always shows minutt minus 30 minutes, whether the switch is on or off. Toggling
 * updates the Compose state, stores the choice, then calls Paaminnelser.planlegg.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Paaminnelser

/** Ladings-påminnelser: statusteksten viser leggetid minus 30 minutter. */
class PaaminnelseLadingSeksjon(
    private val prefs: Prefs,
    private val context: Context,
    private val lading: MutableState<Boolean>,
    private val minutt: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
        Seksjon(stringResource(R.string.paam_lading)) {
            // State is set first so the switch redraws, and planlegg runs only after the pref is
            // written. Subtitle example: minutt 1380 (23:00) passes 1350, i.e. 22:30; a minutt
            // below 30 passes a negative value.
            BryterRad(
                tittel = stringResource(R.string.paam_lading_minn),
                påslått = lading.value,
                onChange = { p -> lading.value = p; prefs.ladPaaminnelse = p; Paaminnelser.planlegg(context) },
                hjelpetekst = stringResource(R.string.paam_lading_under, Format.klokkeslett(minutt.intValue - 30)),
            )
            Avstand(12)
            Hjelpetekst(stringResource(R.string.paam_lading_hjelp))
        }
    }
}
