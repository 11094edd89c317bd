/*
 * Renders five settings shortcut rows in a column, separated by divider lines, each with a title,
 * an icon and a subtitle summarising current Prefs values. The subtitles are read from prefs
 * whenever Content composes, so they show the values at that moment. Tapping a row calls aapne
 * with a fixed route string such as "innst-opptak", leaving navigation to the caller.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Innsovningslyd
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.NavRad
import no.quavovia.snorkelogg.ui.components.Skillelinje
import no.quavovia.snorkelogg.ui.theme.aksent
import no.quavovia.snorkelogg.util.Format

/** Snarveier til opptak, nattbord, puff, lyd og alarm.
 *  Hver rad åpner sin egen underside. */
internal class InnstillingerGruppeInnhold(
    private val prefs: Prefs,
    private val aapne: (String) -> Unit,
) {
    /**
     * Declared as a ColumnScope extension, so it must be called inside a column scope;
     * InnstillingerPunkt enters it with with(...).
     */
    @Composable
    fun ColumnScope.Content() {
        // The sensitivity word is joined with an auto-stop part. An autoStoppTime in 0..23 counts
        // as an hour and is turned into minutes for Format.klokkeslett, so 7 gives 420. Any other
        // value, such as -1, shows the manual text. remember(aapne) keeps the same click lambda
        // until aapne changes.
        NavRad(
            tittel = stringResource(R.string.mer_opptak),
            undertekst = "${folsomhetOrd(prefs.folsomhet)} · " +
                if (prefs.autoStoppTime in 0..23)
                    stringResource(R.string.mer_opptak_stopper, Format.klokkeslett(prefs.autoStoppTime * 60))
                else stringResource(R.string.mer_opptak_manuelt),
            ikon = Icons.Filled.Mic,
            onClick = remember(aapne) { { aapne("innst-opptak") } },
        )
        Skillelinje()
        NavRad(
            tittel = stringResource(R.string.mer_nattbord),
            undertekst = if (prefs.nattbordsmodus) stringResource(R.string.mer_nattbord_paa, prefs.nattbordDempEtter)
            else stringResource(R.string.mer_nattbord_av),
            ikon = Icons.Filled.DarkMode,
            onClick = remember(aapne) { { aapne("innst-nattbord") } },
        )
        Skillelinje()
        // A puffNivaa of 3 or more picks the episk wording, and anything lower picks the hoy
        // wording.
        NavRad(
            tittel = stringResource(R.string.mer_puff),
            undertekst = if (prefs.puffPaa) stringResource(
                R.string.mer_puff_paa,
                puffStyrkeOrd(prefs.puffStyrke),
                stringResource(if (prefs.puffNivaa >= 3) R.string.mer_puff_episk else R.string.mer_puff_hoy)
            ) else stringResource(R.string.felles_av),
            ikon = Icons.Filled.Vibration,
            onClick = remember(aapne) { { aapne("innst-puff") } },
        )
        Skillelinje()
        // The stored value "av" means off. Any other value is looked up through Innsovningslyd.fra
        // for its name resource.
        NavRad(
            tittel = stringResource(R.string.mer_lyd),
            undertekst = if (prefs.innsovningLyd == "av") stringResource(R.string.felles_av)
            else stringResource(
                R.string.mer_lyd_paa,
                stringResource(Innsovningslyd.fra(prefs.innsovningLyd).navnRes),
                prefs.innsovningMinutter
            ),
            ikon = Icons.Filled.MusicNote,
            onClick = remember(aapne) { { aapne("innst-lyd") } },
        )
        Skillelinje()
        // Unlike autoStoppTime, alarmMinutt goes to Format.klokkeslett without scaling, and this
        // is the only row that tints its icon with aksent.
        NavRad(
            tittel = stringResource(R.string.mer_alarm),
            undertekst = if (prefs.alarmPaa) stringResource(
                R.string.mer_alarm_paa, Format.klokkeslett(prefs.alarmMinutt), prefs.alarmVinduMin
            ) else stringResource(R.string.felles_av),
            ikon = Icons.Filled.Alarm,
            ikonFarge = aksent,
            onClick = remember(aapne) { { aapne("innst-alarm") } },
        )
    }
}
