/*
 * Shows the home screen. It collects the live recording state, the nights, the measures and
 * tonight's picks from the view model. A LazyColumn shows a greeting and status, a microphone
 * prompt when permission is missing, and then either LivePanel during a recording or the start,
 * evening-plan and sleep-sound cards. After that come the last finished night and the week
 * comparison. The evening-plan sheet is composed only while visArk is true: lukk hides it through
 * HideSheetAction in a coroutine, and avvis clears the flag directly. UkeKort compares the last
 * seven days with the seven before.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Fase
import no.quavovia.snorkelogg.audio.Innsovningslyd
import no.quavovia.snorkelogg.audio.LiveTilstand
import no.quavovia.snorkelogg.audio.RecordingService
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.components.LiveKurve
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.ui.components.SeksjonTittel
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.theme.nivaaEpisk
import no.quavovia.snorkelogg.ui.theme.scoreFarge
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format

/**
 * Hjem: hilsen og status, start eller det pågående opptaket, kveldens plan, forrige natt og
 * uka mot uka før.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HjemSkjerm(vm: HovedViewModel, harMikrofon: Boolean, beOmTilgang: () -> Unit, nav: NavHostController) {
    // live drives both the status line and the choice between LivePanel and the start cards.
    val live by vm.live.collectAsStateWithLifecycle()
    // This is kept as a State rather than a delegate. Its value is read via .value here, and the
    // State itself is passed to UkeKortItem.
    val netter = vm.netter.collectAsStateWithLifecycle()
    val tiltak by vm.tiltak.collectAsStateWithLifecycle()
    val plukket by vm.plukketForIKveld.collectAsStateWithLifecycle()

    // The flag decides whether KveldsplanArk is in the composition at all.
    val visArk = remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open fully, with no half-open stop.
    val arkTilstand = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // HideSheetAction gets the sheet state and the flag, and is recreated only if the sheet state
    // changes.
    val skjulArk = remember(arkTilstand) { HideSheetAction(arkTilstand, visArk) }
    // skjulArk is called inside a coroutine from this scope in the sheet's lukk callback below.
    val scope = rememberCoroutineScope()

    // Uten mikrofontilgang ber startknappen om den i stedet for å starte.
    val start = { if (harMikrofon) vm.startOpptak() else beOmTilgang() }
    // siste is the first finished night in the order vm.netter delivers. Unfinished nights are
    // skipped.
    val siste = netter.value.firstOrNull { it.finished }

    LazyColumn(
        Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The greeting follows the hour on the device clock at composition time.
        item {
            Avstand(12)
            Text(stringResource(hilsenRes()), style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
            // The status also depends on whether any night exists, so a first-time user gets its
            // own text.
            Hjelpetekst(stringResource(statusRes(live, netter.value.isEmpty())))
        }
        // The microphone card is added only when permission is missing, above the start card.
        if (!harMikrofon) {
            item {
                Kort {
                    SeksjonTittel(stringResource(R.string.hjem_mikrofon_tittel))
                    Hjelpetekst(stringResource(R.string.hjem_mikrofon_tekst))
                    Avstand(10)
                    OutlinedButton(onClick = beOmTilgang) { Text(stringResource(R.string.hjem_mikrofon_knapp)) }
                }
            }
        }
        // While a recording runs, the start card, the plan card and the sleep-sound card are all
        // replaced by LivePanel.
        if (live.kjorer) {
            item { LivePanel(live, vm) }
        } else {
            item {
                Kort {
                    SeksjonTittel(stringResource(R.string.hjem_rad_tittel))
                    Hjelpetekst(stringResource(R.string.hjem_rad_tekst))
                    Avstand(14)
                    // The start lambda either starts recording or asks for permission, so the
                    // button is never disabled.
                    Button(onClick = start, modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Filled.Mic, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(8.dp))
                        Text(stringResource(R.string.hjem_start))
                    }
                }
            }
            item {
                // Én valgt viser navnet, flere gir en samletekst.
                val valgte = tiltak.filter { it.id in plukket }
                // Both the whole card and the text button below open the same sheet.
                Kort(Modifier.clickable { visArk.value = true }) {
                    SeksjonTittel(stringResource(R.string.hjem_kveldsplan_tittel))
                    Text(
                        when (valgte.size) {
                            0 -> stringResource(R.string.hjem_kveldsplan_ingen)
                            // With one pick the measure's own name is shown, so the text is not
                            // translated.
                            1 -> valgte.first().name
                            else -> "${stringResource(R.string.hjem_kveldsplan_flere)} (${valgte.size})"
                        },
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    TextButton(onClick = { visArk.value = true }) { Text(stringResource(R.string.hjem_velg_tiltak)) }
                }
            }
            item {
                // The card opens the "innst-lyd" route, where the sleep sound is chosen.
                Kort(Modifier.clickable { nav.navigate("innst-lyd") }) {
                    NokkelVerdi(
                        stringResource(R.string.hjem_innsovningslyd),
                        stringResource(Innsovningslyd.fra(vm.prefs.innsovningLyd).navnRes),
                    )
                    Hjelpetekst(stringResource(R.string.hjem_plassering_kort))
                }
            }
        }
        // The last-night card appears only when at least one finished night exists.
        if (siste != null) {
            item { with(ForrigeNattItem(siste) { id -> nav.navigate("natt/$id") }) { invoke() } }
        }
        item { with(UkeKortItem(netter)) { invoke() } }
        item { Avstand(16) }
    }

    // Closing through lukk hides the sheet in a coroutine, while avvis only clears the flag.
    if (visArk.value) {
        KveldsplanArk(
            vm = vm,
            tilstand = arkTilstand,
            lukk = { scope.launch { skjulArk() } },
            avvis = { visArk.value = false },
            aapneTiltak = { nav.navigate("tiltak") },
        )
    }
}

/** Hilsen etter tid på døgnet. */
private fun hilsenRes(): Int = when (LocalTime.now().hour) {
    in 5..9 -> R.string.hjem_hilsen_morgen
    in 10..16 -> R.string.hjem_hilsen_dag
    in 17..22 -> R.string.hjem_hilsen_kveld
    else -> R.string.hjem_hilsen_natt
}

/** Statuslinja under hilsenen. */
private fun statusRes(live: LiveTilstand, ingenNetter: Boolean): Int = when {
    // When no recording is running, the text depends only on whether any nights exist. Otherwise
    // the phase chooses the text.
    !live.kjorer -> if (ingenNetter) R.string.hjem_status_forste else R.string.hjem_status_klar
    live.fase == Fase.INNSOVNING -> R.string.hjem_status_innsovning
    live.fase == Fase.PAUSET -> R.string.hjem_pauset
    live.fase == Fase.MIKROFONTAPT -> R.string.hjem_mikrofon_tapt
    else -> R.string.hjem_status_kjorer
}

/**
 * Det pågående opptaket: fase, lydkurve, tellere, pause/fortsett og stopp. Under innsovningen
 * kan målingen startes med én gang, og pause tilbys ikke.
 */
@Composable
internal fun LivePanel(live: LiveTilstand, vm: HovedViewModel) {
    // The context is needed because the skip action goes straight to RecordingService, not through
    // the view model.
    val context = LocalContext.current
    // pauset picks the content of the pause/resume button.
    val pauset = live.fase == Fase.PAUSET
    Kort {
        when (live.fase) {
            // The countdown shows the remaining falling-asleep time as minutes and seconds.
            Fase.INNSOVNING -> {
                SeksjonTittel(stringResource(R.string.hjem_status_innsovning))
                Hjelpetekst(stringResource(R.string.hjem_maaling_starter, Format.mmss(live.innsovningIgjenSek)))
                TextButton(onClick = { RecordingService.hoppOverInnsovning(context) }) {
                    Text(stringResource(R.string.hjem_start_naa))
                }
            }
            Fase.PAUSET -> {
                SeksjonTittel(stringResource(R.string.hjem_pauset))
                Hjelpetekst(stringResource(R.string.hjem_pauset_under))
                // The time paused so far is shown only once it is above zero.
                if (live.pausetMs > 0) Hjelpetekst(stringResource(R.string.hjem_pauset_hittil, Format.varighetKort(live.pausetMs)))
            }
            Fase.MIKROFONTAPT -> {
                Text(stringResource(R.string.hjem_mikrofon_tapt), color = nivaaEpisk, style = MaterialTheme.typography.titleMedium)
                Hjelpetekst(stringResource(R.string.hjem_mikrofon_tapt_under))
            }
            else -> SeksjonTittel(
                stringResource(R.string.hjem_tar_opp, stringResource(Level.navnRes(live.nivaa)).lowercase(Locale.ROOT)),
            )
        }
        Avstand(10)
        // The curve receives the noise floor along with the history, the same value the room-noise
        // tile shows.
        LiveKurve(live.historikk, live.stoygulv)
        Avstand(10)
        Statruter(
            listOf(
                Flis(stringResource(R.string.hjem_flis_snorket), Format.varighetKort(live.snorkeMs)),
                Flis(stringResource(R.string.hjem_flis_episoder), live.episoder.toString()),
                Flis(stringResource(R.string.hjem_puffer), live.puffer.toString()),
                Flis(stringResource(R.string.hjem_flis_romstoy), "${live.stoygulv.toInt()} dB"),
            ),
        )
        Avstand(14)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // During falling asleep the pause button is left out, so the stop button fills the row
            // on its own.
            if (live.fase != Fase.INNSOVNING) {
                OutlinedButton(onClick = { vm.vekslePause() }, modifier = Modifier.weight(1f)) {
                    // The button content switches between the pause and resume forms according to
                    // pauset.
                    with(LivePanelKnappInnhold(pauset)) { invoke() }
                }
            }
            Button(onClick = { vm.stoppOpptak() }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.hjem_stopp))
            }
        }
        // The link back to the nightstand view appears only when nightstand mode is on in
        // preferences.
        if (vm.prefs.nattbordsmodus) {
            TextButton(onClick = { vm.visNattbord() }) { Text(stringResource(R.string.hjem_tilbake_nattbord)) }
        }
    }
}

/** Forrige natt: dato, snorkescore og noen tall. Et trykk åpner natta. */
@Composable
internal fun ForrigeNattKort(siste: Night, onClick: () -> Unit) {
    // The whole card is clickable, not just the title.
    Kort(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SeksjonTittel(stringResource(R.string.hjem_forrige_natt), Modifier.weight(1f))
            Text(Format.datoKort(siste.dateKey), color = tekstSvak, style = MaterialTheme.typography.bodySmall)
        }
        Row(verticalAlignment = Alignment.Bottom) {
            // The score is shown as a whole number by Format.heltall and coloured by scoreFarge.
            Text(Format.heltall(siste.snoreScore), color = scoreFarge(siste.snoreScore), style = MaterialTheme.typography.displaySmall)
            Spacer(Modifier.size(8.dp))
            Text(stringResource(R.string.hjem_snorkescore), color = tekstSvak, style = MaterialTheme.typography.bodySmall)
        }
        Avstand(10)
        Statruter(
            listOf(
                Flis(stringResource(R.string.hjem_flis_snorket), Format.varighetKort(siste.lightMs + siste.loudMs + siste.epicMs)),
                Flis(stringResource(R.string.hjem_flis_episoder), siste.episodeCount.toString()),
                Flis(stringResource(R.string.hjem_flis_iseng), Format.varighetKort(siste.durationMs)),
                Flis(stringResource(R.string.hjem_flis_romstoy), "${siste.baselineDb.toInt()} dB"),
            ),
        )
    }
}

/**
 * De siste 7 dagene mot de 7 før, etter nattdato. Snittscoren avgjør; mindre enn 2 poeng fra
 * hverandre regnes som likt. Uten netter de siste 7 dagene vises ingenting.
 */
@Composable
internal fun UkeKort(netter: List<Night>) {
    // The date is read once, so every night is compared against the same day.
    val idag = LocalDate.now()
    // An unparseable dateKey gives null, and null falls in neither range below, so that night is
    // left out.
    fun dagerSiden(n: Night): Long? = runCatching { ChronoUnit.DAYS.between(LocalDate.parse(n.dateKey), idag) }.getOrNull()
    val ferdige = netter.filter { it.finished }
    // A range of 0 to 6 days covers today and the six days before. Nights dated in the future give
    // a negative count and are excluded.
    val denne = ferdige.filter { dagerSiden(it) in 0L..6L }
    val forrige = ferdige.filter { dagerSiden(it) in 7L..13L }
    // Returning before Kort means nothing at all is composed for this card.
    if (denne.isEmpty()) return
    val snitt = denne.map { it.snoreScore }.average()
    Kort {
        SeksjonTittel(stringResource(R.string.hjem_siste_uke))
        if (forrige.isNotEmpty()) {
            val snittFor = forrige.map { it.snoreScore }.average()
            Text(
                stringResource(
                    when {
                        // A lower score counts as better. For example, 41.0 against 42.5 differs
                        // by 1.5 and counts as equal, while 38.0 against 42.0 counts as better.
                        abs(snitt - snittFor) < 2.0 -> R.string.hjem_uke_likt
                        snitt < snittFor -> R.string.hjem_uke_bedre
                        else -> R.string.hjem_uke_verre
                    },
                ),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Avstand(8)
        }
        // The best night is the one with the lowest snore score this week.
        val beste = denne.minOf { it.snoreScore }
        Statruter(
            listOf(
                Flis(stringResource(R.string.hjem_flis_snitt), Format.enDesimal(snitt), scoreFarge(snitt)),
                Flis(stringResource(R.string.hjem_flis_beste), Format.enDesimal(beste), scoreFarge(beste)),
                Flis(stringResource(R.string.hjem_flis_totalt), Format.varighetKort(denne.sumOf { it.lightMs + it.loudMs + it.epicMs })),
            ),
        )
    }
}
