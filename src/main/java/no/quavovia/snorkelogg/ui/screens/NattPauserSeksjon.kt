/*
 * Builds the collapsible breathing-pause section for a night from one Oppsummering. The collapsed
 * header shows the summary's hourly rate and its count. The same summary object is passed to
 * NattPauserInnhold for the expanded body, so header and body always agree.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Air
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.ui.components.Utvidbar
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Pusteopphold

/** Pustepausene natta, oppsummert. */
@Composable
internal fun LazyItemScope.NattPauserSeksjon(
    gyldigePauser: List<Pustepause>,
    night: Night,
) {
    // With no valid pauses, the summary falls back to the night's stored count and longest pause,
    // and to Pusteopphold.perTime, instead of being computed from the empty list.
    val oppsummering = if (gyldigePauser.isNotEmpty()) {
        Pusteopphold.oppsummer(gyldigePauser, night.durationMs)
    } else {
        Pusteopphold.Oppsummering(night.pauseCount, night.longestPauseSec, Pusteopphold.perTime(night))
    }

    Utvidbar(
        tittel = stringResource(R.string.natt_pauser_tittel),
        ikon = Icons.Filled.Air,
        sammendrag = stringResource(
            R.string.natt_opphold_under,
            Format.enDesimal(oppsummering.perTime),
        ),
        sammendragHoyre = oppsummering.antall.toString(),
    ) { NattPauserInnhold(oppsummering, night) }
}
