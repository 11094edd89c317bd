/*
 * Builds the bedtime-reminder section: a switch bound to paa and prefs.paaminnelsePaa and, only
 * while it is on, a time row bound to minutt and prefs.paaminnelseMinutt. Each change updates
 * state, persists it, then calls Paaminnelser.planlegg. The subtitle shows the chosen time when on
 * and the shared off text otherwise.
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
import no.quavovia.snorkelogg.ui.components.KlokkeRad
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Paaminnelser

/** Leggetid-påminnelse med valgbart klokkeslett. */
class PaaminnelseLeggetidSeksjon(
    private val prefs: Prefs,
    private val context: Context,
    private val paa: MutableState<Boolean>,
    private val minutt: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
        Seksjon(stringResource(R.string.paam_leggetid)) {
            // Setting paa.value first recomposes the section, which shows or hides the time row
            // below.
            BryterRad(
                tittel = stringResource(R.string.paam_minn_meg),
                påslått = paa.value,
                onChange = { p -> paa.value = p; prefs.paaminnelsePaa = p; Paaminnelser.planlegg(context) },
                hjelpetekst = if (paa.value) stringResource(R.string.paam_varsel, Format.klokkeslett(minutt.intValue)) else stringResource(R.string.felles_av),
            )
            // Hiding the row leaves minutt and its pref untouched, so the old time returns when
            // the switch is turned back on.
            if (paa.value) {
                Avstand(10)
                // minutt counts minutes after midnight, e.g. 22:45 is 1365; picking a time follows
                // the same order as the switch: state, then pref, then replan.
                KlokkeRad(
                    tittel = stringResource(R.string.paam_leggetid_felt),
                    minutterEtterMidnatt = minutt.intValue,
                    onVelg = { m -> minutt.intValue = m; prefs.paaminnelseMinutt = m; Paaminnelser.planlegg(context) },
                )
                Avstand(6)
                Hjelpetekst(stringResource(R.string.paam_hopper_over))
            }
        }
    }
}
