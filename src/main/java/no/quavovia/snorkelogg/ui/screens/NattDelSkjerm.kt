/*
 * Builds the detail screens for one recorded night. NattDelSkjerm collects the night, samples,
 * episodes, pauses and health measurements from the view model, then hands them to one
 * LazyListScope builder chosen by the Nattdel value. Each builder first checks its own input and,
 * if nothing is usable, adds a single empty-state item and returns. Otherwise it adds tiles and
 * sections whose figures come from Nattdetaljer, Nattanalyse and Nattsammenstilling, called with
 * the shared BUCKET. NattTimeSkjerm narrows the same streams to one clock hour and shifts times to
 * seconds within that hour. The private composables at the end each draw one row, table or graph.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.Sovnfase
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Andelstolpe
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Listekort
import no.quavovia.snorkelogg.ui.components.NattTidslinje
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.components.Stolpegraf
import no.quavovia.snorkelogg.ui.components.Tidskurve
import no.quavovia.snorkelogg.ui.components.Timegraf
import no.quavovia.snorkelogg.ui.components.Tomtilstand
import no.quavovia.snorkelogg.ui.components.Underside
import no.quavovia.snorkelogg.ui.components.Stillingskort
import no.quavovia.snorkelogg.ui.theme.nivaaFarge
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattanalyse
import no.quavovia.snorkelogg.util.Nattdetaljer
import no.quavovia.snorkelogg.util.Nattsammenstilling
import no.quavovia.snorkelogg.util.Pusteopphold
import no.quavovia.snorkelogg.util.ScoreCalc

// Felles oppløsning som analysene i denne filen kalles med.
private const val BUCKET = 10

// ═══ Del-skjermer ═════════════════════════════════════════════════════════════
//
// Hver del er en egen skjerm med bare sitt eget.

@Composable
fun NattDelSkjerm(
    vm: HovedViewModel, nattId: Long,
    del: Nattdel, tilbake: () -> Unit,
) {
    // Each stream starts from its initial value, null or an empty list, so until the first
    // emission the night is null and the not-found item is shown.
    val night by vm.natt(nattId).collectAsStateWithLifecycle(null)
    val samples by vm.samples(nattId).collectAsStateWithLifecycle(emptyList())
    val episoder by vm.episoder(nattId).collectAsStateWithLifecycle(emptyList())
    val pauser by vm.pauser(nattId).collectAsStateWithLifecycle(emptyList())
    val maalinger by vm.helsemaalinger(nattId).collectAsStateWithLifecycle(emptyList())
    // Copied to a plain local because a delegated property cannot be smart-cast after the null
    // check below.
    val natt = night

    Underside(
        tittel = stringResource(del.tittelRes),
        tilbake = tilbake,
        undertittel = natt?.let { Format.datoLang(it.dateKey) },
    ) {
        // Returning from the Underside lambda stops here, so no part is built without a night.
        if (natt == null) { item(content = NattDelFellesInnhold.ikkeFunnet); return@Underside }

        // Each part gets only the streams it reads. A new Nattdel value needs its own branch here.
        when (del) {
            Nattdel.LYD -> lyddel(natt, samples, episoder, pauser)
            Nattdel.EPISODER -> episodedel(natt, episoder)
            Nattdel.OPPHOLD -> oppholdsdel(natt, pauser)
            Nattdel.STILLING -> stillingsdel(natt, samples)
            Nattdel.PULS -> pulsdel(natt, samples, maalinger)
            Nattdel.SURSTOFF -> surstoffdel(natt, pauser, maalinger)
            Nattdel.FASER -> fasedel(natt, samples, maalinger)
        }
    }
}

// ── Lyd: utviklingen ────────────────────────────────────────────────────────

private fun LazyListScope.lyddel(
    natt: Night, samples: List<Sample>,
    episoder: List<Episode>, pauser: List<Pustepause>,
) {
    // Only samples are checked. A night with stored averages but no samples still gets the empty
    // state.
    if (samples.isEmpty()) {
        item { Tomt(R.string.del_tom_tekst) }
        return
    }

    // Only episodes with a saved clip are marked. Their startSec values are seconds from the
    // night's start.
    val lydtider = episoder.filter { it.clipFile != null }.map { it.startSec }
    // Only the pauses kept by Pusteopphold.troverdige are marked as stops on the timeline.
    val troverdige = Pusteopphold.troverdige(pauser)

    item {
        // Decibel figures are rounded to whole numbers. For example, 41.6 dB shows as 42 dB.
        Statruter(listOf(
            Flis(stringResource(R.string.natt_snittnivaa), "${natt.avgDb.roundToInt()} dB"),
            Flis(stringResource(R.string.natt_flis_kraftigst), "${natt.maxDb.roundToInt()} dB"),
            Flis(stringResource(R.string.natt_bakgrunnsstoy), "${natt.baselineDb.roundToInt()} dB"),
            Flis(stringResource(R.string.natt_flis_snorket), "${ScoreCalc.snorkeProsent(natt).roundToInt()} %"),
        ))
    }

    // Hele tegningen: støy, snorking, episoder og pustestopp i samme bilde.
    item {
        // Noise, episode markers and pause markers all share the night's startTime and BUCKET, so
        // they line up on one time axis.
        Seksjon(stringResource(R.string.del_lyd_forlop)) {
            NattTidslinje(samples, natt.startTime, BUCKET,
                episkSek = lydtider, hoySek = troverdige.map { it.startSec })
        }
    }

    // Snorkelydens nivå mot det vanlige romstøyen: hvor mye den skiller seg ut.
    item {
        // Recomputed only when the samples list changes. baselineDb is read at that moment and is
        // not a key.
        val fordeling = remember(samples) {
            Nattdetaljer.nivaafordeling(samples, natt.baselineDb, BUCKET)
        }
        Seksjon(stringResource(R.string.del_lyd_over_romstoy),
            undertittel = stringResource(R.string.del_lyd_over_romstoy_om)) {
            Stolpegraf(fordeling)
        }
    }

    // Minutter med snorking i hver time.
    item {
        // Integer division truncates to whole minutes. For example, 179_999 ms of snoring in an
        // hour gives 2, not 3.
        val lyd = remember(samples) {
            Nattanalyse.timeForTime(samples, natt.startTime, BUCKET)
                .map { Nattdetaljer.Timetall(it.timeStart, (it.snorkeMs / 60_000).toInt()) }
        }
        Seksjon(stringResource(R.string.del_lyd_per_time),
            undertittel = stringResource(R.string.del_lyd_per_time_om)) {
            Timegraf(lyd)
        }
    }

    item {
        // When there are no peaks the item is still added, but it draws nothing.
        val topper = remember(samples) { Nattdetaljer.toppene(samples) }
        if (topper.isNotEmpty())
            Seksjon(stringResource(R.string.del_lyd_topper)) {
                Topptabell(topper, natt)
            }
    }
}

// ── Episoder ────────────────────────────────────────────────────────────────

private fun LazyListScope.episodedel(natt: Night, episoder: List<Episode>) {
    // With no episodes the whole part is a single empty-state item.
    if (episoder.isEmpty()) {
        item { Tomt(R.string.del_ep_tomt_tekst) }
        return
    }

    item {
        // Not remembered, so this is recomputed each time the item recomposes. The rate uses the
        // night's full durationMs.
        val f = Nattdetaljer.episodefunn(episoder, natt.durationMs)
        Statruter(listOf(
            Flis(stringResource(R.string.natt_flis_episoder), "${f.antall}"),
            Flis(stringResource(R.string.del_ep_per_time), Format.enDesimal(f.perTime)),
            Flis(stringResource(R.string.del_ep_snitt), Format.mmss(f.snittSek)),
            Flis(stringResource(R.string.del_ep_lengste), Format.mmss(f.lengsteSek)),
        ))
    }

    // Samlet bilde av episodene på ett brett.
    item {
        Seksjon(stringResource(R.string.del_ep_samlet)) { EpisodeTotals(episoder, natt) }
    }

    item {
        // Only episode start seconds are passed, so each episode is counted in the clock hour in
        // which it began.
        val antall = remember(episoder) {
            Nattdetaljer.perKlokketime(natt.startTime, natt.durationMs, episoder.map { it.startSec })
        }
        Seksjon(stringResource(R.string.del_ep_per_time_tittel)) { EpisodedelTimegraf(antall) }
    }

    item {
        // Recomputed only when the episode list changes.
        val fordeling = remember(episoder) { Nattdetaljer.varighetsfordeling(episoder) }
        Seksjon(stringResource(R.string.del_ep_varighet),
            undertittel = stringResource(R.string.del_ep_varighet_om)) {
            EpisodedelFordeling(fordeling)
        }
    }

    item {
        // Strength is judged against the night's baselineDb, which is read when the list changes.
        val fordeling = remember(episoder) { Nattdetaljer.styrkefordeling(episoder, natt.baselineDb) }
        Seksjon(stringResource(R.string.del_ep_styrke),
            undertittel = stringResource(R.string.del_ep_styrke_om)) {
            EpisodedelFordelingFarge(fordeling)
        }
    }

    // Hver hendelse for seg, sterkest først.
    item {
        // The subtitle is formatted with the total episode count.
        Seksjon(stringResource(R.string.del_ep_alle),
            undertittel = stringResource(R.string.del_ep_alle_om, episoder.size)) { NattDelFellesInnhold.episodeHjelp(this) }
    }
    // Sorted by peakDb, highest first. Keys are episode ids, which must be unique because Compose
    // rejects duplicate keys.
    items(episoder.sortedByDescending { it.peakDb }, key = { it.id }) { ep ->
        Listekort { EpisodeLinje(ep, natt) }
    }
}

// ── Pustestopp ──────────────────────────────────────────────────────────────

private fun LazyListScope.oppholdsdel(natt: Night, pauser: List<Pustepause>) {
    // Both values are computed on each call, outside any remember. funn is built from all pauses,
    // not only the ones kept by troverdige.
    val troverdige = Pusteopphold.troverdige(pauser)
    val funn = Nattdetaljer.oppholdsfunn(pauser, natt.durationMs)

    // Forklaringen kommer først.
    item(content = NattDelFellesInnhold.oppholdForklaringKort)

    // The empty state needs both conditions. If pauseCount is above zero but no pause is kept, the
    // tiles still show and the list is replaced by the hint at the end.
    if (troverdige.isEmpty() && natt.pauseCount == 0) {
        item(content = NattDelFellesInnhold.ingenOpphold)
        return
    }

    item {
        Statruter(listOf(
            Flis(stringResource(R.string.del_opphold_antall), "${funn.antall}"),
            Flis(stringResource(R.string.del_opphold_per_time), Format.enDesimal(funn.perTime)),
            Flis(stringResource(R.string.del_opphold_lengste), "${funn.lengsteSek} s"),
            Flis(stringResource(R.string.del_opphold_snitt), "${funn.snittSek} s"),
        ))
    }

    // The hourly graph counts only kept pauses, placed by their start second.
    if (troverdige.isNotEmpty()) item {
        val antall = remember(troverdige) {
            Nattdetaljer.perKlokketime(natt.startTime, natt.durationMs, troverdige.map { it.startSec })
        }
        Seksjon(stringResource(R.string.del_opphold_per_time_tittel)) { EpisodedelTimegraf(antall) }
    }

    // Pustestopp sammen med oksygenmetning.
    if (funn.medMetning > 0) item {
        Seksjon(stringResource(R.string.del_opphold_metning),
            ikon = Icons.Filled.MonitorHeart) { PustestoppMetning(funn) }
    }

    if (troverdige.isNotEmpty()) {
        item(content = NattDelFellesInnhold.alleOppholdOverskrift)
        // Each pause gets its own card, passed as a one-element list.
        items(troverdige, key = { it.id }) { p ->
            Listekort { NattTimePauseRows(listOf(p), natt) }
        }
    } else {
        // Reached when the night records pauses but none were kept.
        item { Hjelpetekst(stringResource(R.string.del_opphold_ingen_snitt)) }
    }
}

// ── Stilling ────────────────────────────────────────────────────────────────

private fun LazyListScope.stillingsdel(natt: Night, samples: List<Sample>) {
    // Decided by the night's flag, not by the samples. A night without the flag shows the empty
    // state even if samples exist.
    if (!natt.harStillingsdata) {
        item { Tomt(R.string.del_stilling_tomt_tekst) }
        return
    }
    // The card gets a list with only this night.
    item { Stillingskort(listOf(natt)) }

    // Når stillingen skiftet — og hvor høylydt det var når det skjedde.
    item {
        // Remembered on samples. If there are no blocks, the item stays empty.
        val bolker = remember(samples) { Nattanalyse.stillingsbolker(samples, BUCKET) }
        if (bolker.isNotEmpty())
            Seksjon(stringResource(R.string.del_stilling_forlop),
                undertittel = stringResource(R.string.del_stilling_forlop_om)) {
                // The returned function is called with this section's receiver.
                stillingsdelTidslinje(samples, natt, bolker)(this)
            }
    }

    // Lydnivå i hver stilling.
    item {
        // Recomputed only when samples change. If there are no results, the item stays empty.
        val snitt = remember(samples) { Nattdetaljer.perStilling(samples, BUCKET) }
        if (snitt.isNotEmpty())
            Seksjon(stringResource(R.string.del_stilling_per),
                undertittel = stringResource(R.string.del_stilling_per_om)) {
                stillingsdelBolker(snitt)(this)
            }
    }
}

// ── Puls ────────────────────────────────────────────────────────────────────

private fun LazyListScope.pulsdel(
    natt: Night, samples: List<Sample>,
    maalinger: List<no.quavovia.snorkelogg.data.Helsemaaling>,
) {
    // A curve needs at least two points. A single reading gives the empty state.
    val punkter = Nattdetaljer.kurve(maalinger, Helsetype.PULS)
    if (punkter.size < 2) {
        item { Tomt(R.string.del_tom_tekst) }
        return
    }
    // funn may be null. Then listOfNotNull drops the three pulse tiles and only the point count
    // remains.
    val funn = Nattdetaljer.pulsfunn(maalinger, samples, BUCKET)
    // The axis ends at whichever is later, the last reading or the night's end in seconds. For
    // example, a night of 7_200_000 ms gives 7200, but a last reading at 7260 s stretches the axis
    // to 7260.
    val sluttSek = maxOf(punkter.last().sek, (natt.durationMs / 1000).toInt())

    item {
        Statruter(listOfNotNull(
            funn?.let { Flis(stringResource(R.string.del_puls_snitt), "${it.snitt}") },
            funn?.let { Flis(stringResource(R.string.del_puls_min), "${it.min}") },
            funn?.let { Flis(stringResource(R.string.del_puls_maks), "${it.maks}") },
            Flis(stringResource(R.string.del_puls_punkter), "${punkter.size}"),
        ))
    }

    // The lower bound is the lowest reading minus 5, but never below 30. For example, a lowest
    // reading of 52 gives 47, and 33 gives 30.
    item {
        Seksjon(stringResource(R.string.del_puls_kurve),
            undertittel = stringResource(R.string.del_puls_kurve_om)) {
            // The axis spans the readings with some air, and always reaches the strained level.
            Tidskurve(
                punkter, natt.startTime, sluttSek,
                min = (punkter.minOf { it.verdi } - 5f).coerceAtLeast(30f),
                maks = maxOf(punkter.maxOf { it.verdi }, ScoreCalc.PULS_ANSTRENGT.toFloat()) + 5f,
                enhet = " " + stringResource(R.string.enhet_slag),
                grense = ScoreCalc.PULS_ANSTRENGT.toFloat(),
            )
        }
    }

    // Puls med og uten snorking.
    if (funn?.forskjell != null) item {
        // The null-safe check also proves funn is not null, which allows the call to
        // PulsMotSnorking.
        Seksjon(stringResource(R.string.del_puls_mot_snorking)) { PulsMotSnorking(funn) }
    }
}

// ── Oksygen ─────────────────────────────────────────────────────────────────

private fun LazyListScope.surstoffdel(
    natt: Night, pauser: List<Pustepause>,
    maalinger: List<no.quavovia.snorkelogg.data.Helsemaaling>,
) {
    // As for pulse, fewer than two SpO2 points gives the empty state.
    val punkter = Nattdetaljer.kurve(maalinger, Helsetype.SPO2)
    if (punkter.size < 2) {
        item { Tomt(R.string.del_tom_tekst) }
        return
    }
    // May be null. Then every tile is dropped and the row is empty.
    val funn = Nattdetaljer.metningsfunn(maalinger, natt.durationMs)
    // The same end rule as the pulse curve: the later of the last reading and the night's length.
    val sluttSek = maxOf(punkter.last().sek, (natt.durationMs / 1000).toInt())

    item {
        Statruter(listOfNotNull(
            funn?.let {
                // The lowest value is coloured episk below ScoreCalc.SPO2_KRITISK and stille
                // otherwise.
                Flis(stringResource(R.string.klokke_flis_spo2_min), "${it.laveste} %",
                    if (it.laveste < ScoreCalc.SPO2_KRITISK) nivaaer.episk else nivaaer.stille)
            },
            funn?.let { Flis(stringResource(R.string.klokke_flis_spo2_snitt), "${it.snitt} %") },
            funn?.let {
                // The count is coloured hoy only when it is above zero. Otherwise null leaves the
                // default colour.
                Flis(stringResource(R.string.del_surstoff_under), "${it.under90}",
                    if (it.under90 > 0) nivaaer.hoy else null)
            },
            funn?.let { Flis(stringResource(R.string.del_surstoff_fall), Format.enDesimal(it.fallPerTime)) },
        ))
    }

    item {
        Seksjon(stringResource(R.string.del_surstoff_kurve),
            undertittel = stringResource(R.string.klokke_kurve_om)) {
            // The returned drawing function is invoked with this section's receiver.
            surstoffdelKurve(punkter, natt, sluttSek)(this)
        }
    }

    // Fallene samlet.
    item {
        // When funn is null the item is still added, but it draws nothing.
        if (funn != null)
            Seksjon(stringResource(R.string.del_surstoff_fall_tittel)) { surstoffdelFall(funn)(this) }
    }

    // Oksygenfall mot pustestopp.
    val troverdige = Pusteopphold.troverdige(pauser)
    // Built only from kept pauses. harNokData decides whether the comparison section appears.
    val paFunn = Nattsammenstilling.pausefunn(troverdige)
    if (paFunn.harNokData) item {
        Seksjon(stringResource(R.string.del_surstoff_mot_opphold)) { surstoffdelPauser(paFunn)(this) }
    }
}

// ── Søvnfaser ───────────────────────────────────────────────────────────────

private fun LazyListScope.fasedel(
    natt: Night, samples: List<Sample>,
    maalinger: List<no.quavovia.snorkelogg.data.Helsemaaling>,
) {
    // Blocks come from the measurements alone. With none, the empty state shows even if the night
    // stores phase totals.
    val bolker = Nattanalyse.fasebolker(maalinger)
    if (bolker.isEmpty()) {
        item { Tomt(R.string.del_tom_tekst) }
        return
    }

    item {
        // The tiles read the totals stored on the night, not values derived from the blocks above.
        Statruter(listOf(
            Flis(stringResource(R.string.fase_dyp), Format.varighetKort(natt.sovnDypMs)),
            Flis(stringResource(R.string.fase_rem), Format.varighetKort(natt.sovnRemMs)),
            Flis(stringResource(R.string.fase_lett), Format.varighetKort(natt.sovnLettMs)),
            Flis(stringResource(R.string.fase_vaaken), Format.varighetKort(natt.sovnVaakenMs)),
        ))
    }

    // Når fasene kom, og hvor mye snorking det ble i hver.
    item {
        Seksjon(stringResource(R.string.del_faser_forlop),
            undertittel = stringResource(R.string.del_faser_forlop_om)) {
            // Only the noise curve and the phase track are drawn here; sound markers and pauses
            // are left out so the phases stand out.
            NattTidslinje(samples, natt.startTime, BUCKET, faseBolk = bolker)
        }
    }

    // Mønsteret: hvordan hver fase er bygd opp.
    item {
        // fasefunn may return null, and then the section is left out.
        val f = remember(bolker) { Nattdetaljer.fasefunn(bolker) }
        if (f != null)
            Seksjon(stringResource(R.string.del_faser_oppbygning)) { FaseMonster(f) }
    }

    // Hvor mye det ble snorket i hver fase.
    item {
        // Keyed on both inputs, because the result depends on samples and measurements together.
        val snitt = remember(samples, maalinger) {
            Nattsammenstilling.perSovnfase(samples, maalinger, BUCKET)
        }
        if (snitt.isNotEmpty())
            Seksjon(stringResource(R.string.klokke_faser_tittel),
                undertittel = stringResource(R.string.del_faser_snorking_om)) {
                FaseSnorkeGraf(snitt)
            }
    }
}

// ── Timedetalj ───────────────────────────────────────────────────────────────

/**
 * Innholdet i en time.
 */
@Composable
fun NattTimeSkjerm(
    vm: HovedViewModel, nattId: Long, tidspunkt: Long,
    tilbake: () -> Unit,
) {
    // The same streams as NattDelSkjerm, except that samples and measurements are also kept as
    // State objects.
    val night by vm.natt(nattId).collectAsStateWithLifecycle(null)
    // The hour's course reads samples and measurements as State, so both are kept undelegated too.
    val samplesState = vm.samples(nattId).collectAsStateWithLifecycle(emptyList())
    val samples by samplesState
    val episoder by vm.episoder(nattId).collectAsStateWithLifecycle(emptyList())
    val pauser by vm.pauser(nattId).collectAsStateWithLifecycle(emptyList())
    val maalingerState = vm.helsemaalinger(nattId).collectAsStateWithLifecycle(emptyList())
    val natt = night

    // The title is the hour window, from tidspunkt to 60 * 60_000 ms later.
    Underside(
        tittel = "${Format.tid(tidspunkt)}–${Format.tid(tidspunkt + 60 * 60_000)}",
        tilbake = tilbake,
        undertittel = natt?.let { Format.datoLang(it.dateKey) },
    ) {
        // As in NattDelSkjerm, nothing is built without a night.
        if (natt == null) { item(content = NattDelFellesInnhold.ikkeFunnet); return@Underside }

        // Sekunder fra nattens start — samme basis som Sample.tSec.
        val fra = ((tidspunkt - natt.startTime) / 1000L).toInt()
        // til is exclusive when used with until. For example, with fra 5400 a sample at 9000 falls
        // outside and belongs to the next hour.
        val til = fra + 3600

        val timeData = samples.filter { it.tSec in fra until til }
        // Only the hour's samples are checked. An hour with events but no samples shows the empty
        // state.
        if (timeData.isEmpty()) { item { Tomt(R.string.del_time_ingen) }; return@Underside }

        // Shifts the hour's samples so they start at 0 for the drawing. A sample at tSec 5430
        // becomes 30. ForlopSeksjon shifts event starts and pauses by the same fra so that all
        // markers line up.
        val lokale = timeData.map { it.copy(tSec = it.tSec - fra) }
        // Events are matched by start second only. An episode that starts before fra and runs into
        // the hour is not included.
        val hendelser = episoder.filter { it.startSec in fra until til }
        // Pauses are first reduced to the kept ones, then limited to those starting inside the
        // window.
        val opphold = Pusteopphold.troverdige(pauser).filter { it.startSec in fra until til }

        // Hour totals are computed over the whole night's samples, with only this hour's event
        // starts passed in. The result is kept only if some hour's timeStart equals tidspunkt
        // exactly; otherwise timetall is null when it reaches StatistikkItem.
        val timetall = Nattanalyse.timeForTime(samples, natt.startTime, BUCKET, hendelser.map { it.startSec })
            .firstOrNull { it.timeStart == tidspunkt }

        item {
            // rad keeps the item's receiver, so StatistikkItem's result is invoked with it rather
            // than with any receiver that Seksjon's lambda brings.
            val rad = this
            Seksjon(stringResource(R.string.del_time_tall)) { StatistikkItem(timetall, timeData, hendelser).invoke(rad) }
        }

        // Timen tegnet for seg, med stilling og faser klippet til den.
        item {
            // Hour-local samples go in together with the raw State objects and the fra and til
            // bounds, so the section can clip night-wide data itself.
            ForlopSeksjon(lokale, tidspunkt, natt, hendelser, opphold, timetall, fra, samplesState, til, maalingerState)
                .invoke(this)
        }

        // The episode and pause sections appear only when the hour has any.
        if (hendelser.isNotEmpty()) item {
            NattTimeEpisodeSection(hendelser, natt)
        }
        if (opphold.isNotEmpty()) item {
            NattTimePauseSection(opphold, natt)
        }
    }
}

/**
 * Bolkene som overlapper vinduet, klippet til det og regnet fra starten av det.
 */
internal fun flyttBolker(fra: Int, til: Int, bolker: List<Nattanalyse.Bolk>): List<Nattanalyse.Bolk> =
    bolker.mapNotNull { b ->
        val start = maxOf(b.fraSek, fra)
        // Each block is clipped to the window and shifted to start at 0. For example, with fra
        // 3600 and til 7200, a block from 3000 to 4000 becomes 0 to 400, and one from 7000 to 8000
        // becomes 3400 to 3600.
        val slutt = minOf(b.tilSek, til)
        // A block that only touches or lies outside the window gets zero or negative length and is
        // dropped. For example, a block ending exactly at fra is removed.
        if (slutt <= start) null
        else Nattanalyse.Bolk(start - fra, slutt - fra, b.kode)
    }

/** Tomt for del-skjermene. */
@Composable
internal fun Tomt(tekst: Int = R.string.graf_ingen_maalinger) {
    // The title is always the same. Callers that pass no text get the no-measurements message.
    Tomtilstand(stringResource(R.string.del_tom_tittel), stringResource(tekst))
}

/** De kraftigste toppene i natta, med klokkeslett. */
@Composable
private fun Topptabell(topper: List<Sample>, natt: Night) {
    // Rows follow the order of the list. Each shows the sample's time into the night and its
    // rounded maxDb.
    topper.forEach { s ->
        NokkelVerdi(Format.tidspunktIntoNatt(natt.startTime, s.tSec), "${s.maxDb.roundToInt()} dB")
    }
}

/** Én episode: når, nivå, lengde og topp. */
@Composable
private fun EpisodeLinje(ep: Episode, natt: Night) {
    // The time text takes the spare width through weight, so the summary keeps its natural width
    // at the end of the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The time is coloured by the episode's level.
        Text(
            Format.tidspunktIntoNatt(natt.startTime, ep.startSec),
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            color = nivaaFarge(ep.level),
        )
        // The format arguments are the level name, the duration in seconds and the rounded peak
        // dB, in that order.
        Text(
            stringResource(
                R.string.natt_episode_om, stringResource(Level.navnRes(ep.level)),
                ep.durationSec, ep.peakDb.roundToInt(),
            ),
            style = MaterialTheme.typography.bodySmall,
            color = tekstSvak,
        )
    }
}

/** Pustestopp med SpO₂-måling: hvor mange som ga fall, og laveste verdi. */
@Composable
private fun PustestoppMetning(funn: Nattdetaljer.Oppholdsfunn) {
    // Formatted with the number of pauses that gave a fall, then the number with a saturation
    // reading.
    Text(
        stringResource(R.string.klokke_pauser_dom, funn.medFall, funn.medMetning),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
    // The lowest-value row is left out when no SpO2 value is available.
    funn.lavesteSpo2?.let { NokkelVerdi(stringResource(R.string.klokke_flis_spo2_min), "$it %") }
}

/** Pulsen under snorking mot pulsen i ro. Kalles bare når forskjellen finnes. */
@Composable
private fun PulsMotSnorking(funn: Nattdetaljer.Pulsfunn) {
    // The fallback 0 leads to the same-level text. For example, 3 beats gives the higher text,
    // while 2 or any negative difference gives the same-level text.
    val forskjell = funn.forskjell ?: 0
    // A difference of one or two beats counts as the same.
    NokkelVerdi(
        stringResource(if (forskjell >= 3) R.string.del_puls_hoyere else R.string.del_puls_likt),
        "${funn.underSnorking} / ${funn.underRo} ${stringResource(R.string.enhet_slag)}",
    )
    // Spacing before the explanatory hint.
    Avstand(10)
    Hjelpetekst(stringResource(R.string.del_puls_mot_snorking_hjelp))
}

/** Fasenes oppbygning: skifter, tid til første dype søvn og lengste dype strekk. */
@Composable
private fun FaseMonster(f: Nattdetaljer.Fasefunn) {
    // The shift count is always shown. Time to the first deep sleep is shown only when it is not
    // null.
    NokkelVerdi(stringResource(R.string.del_faser_skifter), "${f.skifter}")
    f.tilForsteDypMin?.let { NokkelVerdi(stringResource(R.string.del_faser_til_dyp), "$it min") }
    NokkelVerdi(stringResource(R.string.del_faser_lengste_dyp), "${f.lengsteDypMin} min")
    Avstand(10)
    Hjelpetekst(stringResource(R.string.del_faser_hjelp))
}

/** Snorkeandel i hver søvnfase, som stolper. */
@Composable
private fun FaseSnorkeGraf(snitt: List<Nattsammenstilling.Fasefunn>) {
    // One row per entry, in the order given.
    snitt.forEach { f ->
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Codes 1–3 are light, deep and REM; anything else is awake.
            Text(
                stringResource(
                    when (f.fase) {
                        Sovnfase.LETT -> R.string.fase_lett
                        Sovnfase.DYP -> R.string.fase_dyp
                        Sovnfase.REM -> R.string.fase_rem
                        else -> R.string.fase_vaaken
                    },
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.widthIn(min = 52.dp),
            )
            // The bar takes the remaining width, while the label and percentage keep at least 52
            // dp and 40 dp.
            Andelstolpe(prosent = f.snorkeandel, farge = nivaaer.hoy, modifier = Modifier.weight(1f))
            // roundToInt rounds half up. For example, 12.5 shows as 13 %, while the bar uses the
            // unrounded share.
            Text(
                "${f.snorkeandel.roundToInt()} %",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.widthIn(min = 40.dp),
                textAlign = TextAlign.End,
            )
        }
    }
}
