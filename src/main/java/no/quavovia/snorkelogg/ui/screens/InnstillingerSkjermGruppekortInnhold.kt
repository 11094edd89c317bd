/*
 * Builds the settings group card's five tappable rows, separated by dividers, each with a title,
 * an icon and a subtitle derived from stored preferences or training status. The measures and
 * training rows open through their own callbacks, while the clips, apnea and reminder rows pass a
 * route string to aapne. Training status is read from a State, so the card recomposes when it
 * changes, and a null status falls back to a generic description. Rows appear in the order they
 * are called.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Treningsstatus
import no.quavovia.snorkelogg.ui.components.NavRad
import no.quavovia.snorkelogg.ui.components.Skillelinje
import no.quavovia.snorkelogg.ui.theme.nivaaStille
import no.quavovia.snorkelogg.util.Apnerisiko
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Snorketrening

/**
 * Innholdet i innstillinger-samlekortet i [InnstillingerSkjerm]: tiltak, trening,
 * klipp, apnérisiko og påminnelser, skilt med skillelinjer.
 */
@Composable
internal fun ColumnScope.GruppekortInnhold(
    aapne: (String) -> Unit,
    aapneTiltak: () -> Unit,
    aapneTrening: () -> Unit,
    prefs: Prefs,
    trening: State<Treningsstatus?>,
) {
    // Treningsstatus vises som undertekst på treningsraden (gjort/ikke gjort i dag + rekke).
    val status by trening

    NavRad(
        tittel = stringResource(R.string.mer_tiltak),
        undertekst = stringResource(R.string.mer_tiltak_under),
        ikon = Icons.Filled.Tune,
        onClick = { aapneTiltak() },
    )

    Skillelinje()

    NavRad(
        tittel = stringResource(R.string.mer_trening),
        undertekst = status?.let {
            // Branches are checked in order. Done today with dagerPaaRad 3 shows the streak text
            // with 3, and done today with 1 shows the plain today text. Not done with okterTotalt
            // 0 shows the never-trained text with the KORT program's length in minutes. Anything
            // else shows the not-today text.
            when {
                it.gjortIDag && it.dagerPaaRad >= 2 ->
                    stringResource(R.string.mer_trening_idag_rekke, it.dagerPaaRad)
                it.gjortIDag -> stringResource(R.string.mer_trening_idag)
                it.okterTotalt == 0 -> stringResource(
                    R.string.mer_trening_aldri,
                    Snorketrening.varighetMinutter(Snorketrening.Program.KORT),
                )
                else -> stringResource(R.string.mer_trening_ikke_idag)
            }
        } ?: stringResource(R.string.mer_trening_om),
        ikon = Icons.Filled.FitnessCenter,
        ikonFarge = nivaaStille,
        onClick = { aapneTrening() },
    )

    Skillelinje()

    NavRad(
        tittel = stringResource(R.string.mer_klipp),
        undertekst = if (prefs.lagreKlipp) {
            // Max clips per night and retention days are filled in only while clip saving is on.
            stringResource(
                R.string.mer_klipp_paa,
                prefs.maksKlippPerNatt,
                prefs.klippOppbevaringDager,
            )
        } else stringResource(R.string.mer_klipp_av),
        ikon = Icons.Filled.GraphicEq,
        onClick = { aapne("innst-klipp") },
    )

    Skillelinje()

    // An apneUtfylt above 0 counts as a completed questionnaire. The score is then recomputed on
    // each recomposition. Every question key maps to true only if it appears as a whole entry in
    // the comma-split apneSvar.
    NavRad(
        tittel = stringResource(R.string.mer_apne),
        undertekst = if (prefs.apneUtfylt > 0L) {
            // Lagrede svar er en kommaseparert liste med nøklene til spørsmålene besvart med ja.
            val poeng = Apnerisiko.poeng(
                Apnerisiko.Sporsmal.entries.associate { it.nokkel to prefs.apneSvar.split(",").contains(it.nokkel) }
            )
            // The computed score is inserted into the completed-questionnaire subtitle.
            stringResource(R.string.mer_apne_utfylt, poeng)
        } else stringResource(R.string.mer_apne_om),
        ikon = Icons.Filled.HealthAndSafety,
        onClick = { aapne("innst-apne") },
    )

    Skillelinje()

    NavRad(
        tittel = stringResource(R.string.mer_paaminnelser),
        undertekst = if (prefs.paaminnelsePaa) {
            // The time comes from paaminnelseMinutt via Format.klokkeslett. The charging note is
            // appended after a space only when ladPaaminnelse is set, and the shared off text
            // replaces everything when reminders are off.
            stringResource(R.string.mer_paaminnelser_paa, Format.klokkeslett(prefs.paaminnelseMinutt)) +
                if (prefs.ladPaaminnelse) " " + stringResource(R.string.mer_paaminnelser_lading) else ""
        } else stringResource(R.string.felles_av),
        ikon = Icons.Filled.NotificationsActive,
        onClick = { aapne("innst-paaminnelser") },
    )
}
