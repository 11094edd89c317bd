/*
 * Shows the vibration switch with its help text, then a gap and a general note under it. Toggling
 * the switch updates the caller's boolean state and saves the same value to Prefs.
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

internal class AlarmVibrasjonInnhold(
    private val prefs: Prefs,
    private val vibrasjon: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        BryterRad(
            tittel = stringResource(R.string.alarm_vibrer),
            påslått = vibrasjon.value,
            onChange = remember(prefs) {
                { given ->
                    vibrasjon.value = given
                    // The state assignment redraws the switch right away, and the Prefs field
                    // keeps the setting across launches. Because the lambda is remembered with
                    // prefs as its only key, it keeps the state captured at first composition.
                    prefs.alarmVibrasjon = given
                }
            },
            hjelpetekst = stringResource(R.string.alarm_vibrer_under),
        )
        Avstand(14)
        Hjelpetekst(stringResource(R.string.alarm_lagrer))
    }
}
