/*
 * Renders the body of the night-detail screen under a Scaffold. A null night shows only a
 * not-found message. Otherwise it derives data from the passed states: clip episodes, credible
 * pauses, hour blocks, position blocks, phase blocks and findings. Each is cached with remember
 * against the state values it reads. It then builds a LazyColumn of sections, and imported nights
 * skip the timeline, insights, hour list, position, watch, group and pauses sections. The selected
 * hour lives in valgtTime, which the timeline and hour-list callbacks write and which is read back
 * to pick valgtBolk.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Nattanalyse
import no.quavovia.snorkelogg.util.Pusteopphold

/**
 * Innholdet i nattdetaljskjermen under Scaffold.
 */
@Composable
internal fun NattDetaljSkjermBody(
    pad: PaddingValues,
    n: Night?,
    context: Context,
    valgtTime: MutableState<Long?>,
    aapneDel: (Nattdel) -> Unit,
    samples: State<List<Sample>>,
    aapneTime: (Long) -> Unit,
    vm: HovedViewModel,
    helsemaalinger: State<List<Helsemaaling>>,
    henterKlokke: State<Boolean>,
    episoder: State<List<Episode>>,
    alleNetter: State<List<Night>>,
    valgteTiltak: State<Set<Long>>,
    alleTiltak: State<List<Remedy>>,
    pauser: State<List<Pustepause>>,
) {
    // Returning early here lets the rest of the function treat n as non-null through a smart cast.
    if (n == null) {
        Column(
            Modifier.padding(pad).padding(Rom.xl),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { Text(stringResource(R.string.natt_ikke_funnet), color = tekstSvak) }
        return
    }
    // Episoder som har et lydklipp
    val audioClips = episoder.value.filter { e -> e.clipFile != null }
    // These start times feed both the hour blocks and the timeline markers.
    val klipptider = audioClips.map { e -> e.startSec }
    // Credible pauses are recomputed only when the pause list changes, and are shared by findings,
    // the timeline, the watch card, the group item and the pauses section.
    val troverdigePauser = remember(pauser.value) {
        Pusteopphold.troverdige(pauser.value)
    }
    // Keys are compared with equals, so the freshly mapped klipptider list triggers a recompute
    // only when the clip start times themselves change.
    val timeblokker = remember(samples.value, klipptider) {
        Nattanalyse.timeForTime(samples.value, n.startTime, 10, klipptider)
    }
    val bolker = remember(samples.value) {
        Nattanalyse.stillingsbolker(samples.value, 10)
    }
    val faseBolker = remember(helsemaalinger.value) {
        Nattanalyse.fasebolker(helsemaalinger.value)
    }
    // Only samples and credible pauses are keys here, so a change to n.startTime alone does not
    // trigger a recompute.
    val funn = remember(samples.value, troverdigePauser) {
        Nattanalyse.funn(samples.value, n.startTime, 10, troverdigePauser)
    }
    // Timeblokken som hører til den valgte timen, om noen er valgt
    val valgtT = valgtTime.value
    // This is null when no hour is selected or when no block's timeStart equals the selected
    // value.
    val valgtBolk = valgtT?.let { t: Long -> timeblokker.firstOrNull { b -> b.timeStart == t } }
    LazyColumn(
        modifier = Modifier.padding(pad).padding(horizontal = Rom.kant),
        verticalArrangement = Arrangement.spacedBy(Rom.mellomKort),
    ) {
        item { NattOverskrift(n) }
        item { NattDetaljFlisElement(n) }

        if (n.pausetMs > 0L) {
            item { NattDetaljPausetekstElement(n) }
        }

        // Imported nights show only the distribution element in place of the sample-based sections
        // below.
        if (n.erImportert) {
            item { NattDetaljFordelingElement(n) }
        } else {
            item {
                // The trailing lambda writes the chosen hour into valgtTime, which recomposes the
                // screen and updates valgtBolk.
                NattDetaljSeksjonTidslinje(
                    valgtBolk, aapneDel, n, klipptider, troverdigePauser, bolker, faseBolker, samples.value,
                ) { valgtTime.value = it }
            }

            if (funn.isNotEmpty()) {
                item { InnsiktSeksjon(funn) }
            }

            if (timeblokker.isNotEmpty()) {
                // The second lambda changes the selection, and the third opens the hour only for a
                // non-null value.
                item { TimelisteSeksjon(timeblokker, valgtT, { valgtTime.value = it }) { t -> t?.let(aapneTime) } }
            }

            if (n.harStillingsdata) {
                item { with(StillingskortItem(n, aapneDel)) { Content() } }
            }

            // The watch card appears only while the beta preference is on.
            if (vm.prefs.betaPaa) item {
                with(KlokkekortItem(n, troverdigePauser, vm, helsemaalinger, samples, henterKlokke)) { Content() }
            }
        }

        if (!n.erImportert) item { NattDetaljGruppeItem(vm, helsemaalinger, n, aapneDel, troverdigePauser, episoder) }

        // Sammenligning mot de andre nettene krever minst tre av dem
        val andreNetter = alleNetter.value.filter { m -> m.id != n.id }
        // For example, five stored nights leave four others once this night is excluded, which is
        // enough. Three stored nights leave two, so the comparison is hidden.
        if (andreNetter.size >= 3) item { NattSammenlignetItem(andreNetter, n) }

        // The gate uses the night's pauseCount, but the section is given the filtered credible
        // pauses, which may be fewer.
        if (n.pauseCount > 0 && !n.erImportert) item { NattPauserSeksjon(troverdigePauser, n) }

        item { NattUthvilt(n, vm) }

        // The clip section appears only when at least one episode has a clip file.
        if (audioClips.isNotEmpty()) item { KlippSeksjon(audioClips, n.startTime) }

        item { with(UtvidbarTiltak(valgteTiltak, alleTiltak, vm, n)) { invoke() } }
        item { NattDetaljNotatElement(n, vm) }
        item { with(NattDetaljerSeksjon(n)) { invoke() } }
        item { Avstand(24) }
    }
}
