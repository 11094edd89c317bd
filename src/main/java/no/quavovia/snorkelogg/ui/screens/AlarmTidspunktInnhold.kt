/*
 * Lets the user pick the latest alarm time and a wake window that ends at that time. Each pick is
 * mirrored into the caller's int states and into Prefs. Both values then feed a help line that
 * states when the alarm can ring, so the states must be the ones the caller keeps across
 * recompositions.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.KlokkeRad
import no.quavovia.snorkelogg.util.Format

internal class AlarmTidspunktInnhold(
    private val prefs: Prefs,
    private val minutt: MutableIntState,
    private val vindu: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        KlokkeRad(
            tittel = stringResource(R.string.alarm_senest),
            minutterEtterMidnatt = minutt.intValue,
            onVelg = remember(prefs) {
                { given ->
                    minutt.intValue = given
                    // Writing the state first makes the help text below recompose with the new
                    // time, and the Prefs write persists the same minute count. The lambda is
                    // remembered with prefs as its only key, so it keeps the states captured when
                    // it was built.
                    prefs.alarmMinutt = given
                }
            },
            hjelpetekst = stringResource(R.string.alarm_senest_under),
        )
        Avstand(14)
        // Each option pairs a minute value with a label. The highlighted one comes from
        // nærmesteInt, given the stored window and the same five values, so both lists must be
        // kept in step.
        BrikkeRad(
            tittel = stringResource(R.string.alarm_vindu),
            valg = listOf(
                0 to stringResource(R.string.alarm_presis),
                10 to stringResource(R.string.alarm_min_for, 10),
                20 to stringResource(R.string.alarm_min_for, 20),
                30 to stringResource(R.string.alarm_min_for, 30),
                45 to stringResource(R.string.alarm_min_for, 45),
            ),
            valgt = nærmesteInt(vindu.intValue, listOf(0, 10, 20, 30, 45)),
            onVelg = remember(prefs) {
                { given ->
                    vindu.intValue = given
                    prefs.alarmVinduMin = given
                }
            },
        )
        Avstand(10)
        // A window of 0 uses the single-time text. Otherwise the start is the latest time minus
        // the window: 420 and 30 pass 390 and 420. A latest time of 10 with a window of 30 passes
        // −20 to Format.klokkeslett as is.
        Hjelpetekst(
            if (vindu.intValue == 0) stringResource(
                R.string.alarm_gaar_presis,
                Format.klokkeslett(minutt.intValue),
            ) else stringResource(
                R.string.alarm_gaar_mellom,
                Format.klokkeslett(minutt.intValue - vindu.intValue),
                Format.klokkeslett(minutt.intValue),
            ),
        )
    }
}
