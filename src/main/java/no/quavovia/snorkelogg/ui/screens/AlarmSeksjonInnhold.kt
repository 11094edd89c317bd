/*
 * Shows the body of the alarm on/off section: a help text, a gap, then a switch row. Flipping the
 * switch writes the new value to the shared state the caller owns and also saves it in Prefs.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BryterRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst

internal class AlarmSeksjonInnhold(
    private val prefs: Prefs,
    private val paa: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Hjelpetekst(stringResource(R.string.alarm_hjelp))
        Avstand(14)
        BryterRad(
            tittel = stringResource(R.string.puff_slaa_paa),
            påslått = paa.value,
            onChange = remember(prefs) {
                { given ->
                    paa.value = given
                    // The state write redraws the switch, and the Prefs write keeps the choice.
                    // The lambda is remembered with prefs as its only key.
                    prefs.alarmPaa = given
                }
            },
        )
    }
}
