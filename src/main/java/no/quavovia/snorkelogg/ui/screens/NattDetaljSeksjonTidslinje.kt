/*
 * Builds the night's timeline section: the samples timeline with episode seconds, pause starts,
 * position and phase tracks, then a bar of quiet, light, loud and epic time. A selected hour block
 * sets the subtitle and the timeline window. The section's × button clears it through
 * setValgtTime(null). Tapping the section opens Nattdel.LYD through aapneDel.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.FordelingsStolpe
import no.quavovia.snorkelogg.ui.components.NattTidslinje
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattanalyse
import no.quavovia.snorkelogg.util.Timeblokk

/** Tidslinje for hele natten, med den valgte timen markert når en time er valgt. */
@Composable
internal fun LazyItemScope.NattDetaljSeksjonTidslinje(
    valgtBlokk: Timeblokk?,
    aapneDel: (Nattdel) -> Unit,
    night: Night,
    klippSek: List<Int>,
    gyldigePauser: List<Pustepause>,
    stillingsspor: List<Nattanalyse.Bolk>,
    fasespor: List<Nattanalyse.Bolk>,
    samples: List<Sample>,
    setValgtTime: (Long?) -> Unit
) {
    // The subtitle end is timeStart plus 60 * 60_000 ms, exactly one hour. With no block selected,
    // the whole-night string is shown instead.
    Seksjon(
        tittel = stringResource(R.string.natt_time_for_time),
        ikon = Icons.Default.Timeline,
        undertittel = valgtBlokk?.let {
            "${Format.tid(it.timeStart)}–${Format.tid(it.timeStart + 60 * 60_000L)}"
        } ?: stringResource(R.string.natt_hele_natten),
        handling = {
            if (valgtBlokk != null) {
                // The button exists only while a block is selected. Passing null returns the view
                // to the whole night.
                TextButton(onClick = { setValgtTime(null) }) { Text("×") }
            }
        },
        onClick = { aapneDel(Nattdel.LYD) }
    ) {
        // The window is in whole seconds from night start, using integer division. For example, a
        // block starting 7,200,000 ms after startTime gives vinduFra 7200 and vinduTil 10800. Both
        // are null without a selection. Only pause start seconds reach hoySek.
        NattTidslinje(
            samples = samples,
            startTid = night.startTime,
            10,
            episkSek = klippSek,
            terskelDb = night.baselineDb,
            hoySek = gyldigePauser.map { it.startSec },
            stillingBolk = stillingsspor,
            faseBolk = fasespor,
            vinduFra = valgtBlokk?.let { ((it.timeStart - night.startTime) / 1000L).toInt() },
            vinduTil = valgtBlokk?.let { ((it.timeStart + 3_600_000L - night.startTime) / 1000L).toInt() }
        )
        Avstand(16)
        // All four values are the night's stored millisecond totals.
        FordelingsStolpe(
            stille = night.quietMs,
            lett = night.lightMs,
            høy = night.loudMs,
            episk = night.epicMs
        )
    }
}
