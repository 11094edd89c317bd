/*
 * Shows the details of one night. The screen collects the night, its samples, episodes, pauses,
 * health readings, linked measures and clock status from the view model as lifecycle-aware state,
 * and hands them to NattDetaljSkjermBody inside a Scaffold whose top bar holds back and delete
 * actions. Deleting goes through a confirmation dialog. Funnrad turns each analysis finding into a
 * line of text with a coloured dot, and NattOverskrift draws the score header. KlippSeksjon lists
 * the audio clips with the loudest first. Each KlippRad owns a MediaPlayer that is driven by one
 * boolean state and can share its clip through a FileProvider chooser.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.map
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Klippmappe
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.IkonKnapp
import no.quavovia.snorkelogg.ui.components.Listekort
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.components.Prikk
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaFarge
import no.quavovia.snorkelogg.ui.theme.scoreFarge
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattanalyse
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Sovestilling

/**
 * Detaljer for én natt: analyser og funn, episodene med avspilling og deling,
 * og sletting av natta.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NattDetaljSkjerm(
    vm: HovedViewModel,
    nightId: Long,
    tilbake: () -> Unit,
    onNattdelValgt: (Nattdel) -> Unit = {},
    onTidValgt: (Long) -> Unit = {},
) {
    val kontekst = LocalContext.current
    // natt is null until the flow first emits, so the title and the body must cope with a missing
    // night.
    val natt by vm.natt(nightId).collectAsStateWithLifecycle(initialValue = null)
    val samples = vm.samples(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    val episoder = vm.episoder(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    // The mapping sits inside remember, keyed on vm and nightId, so each recomposition reuses the
    // same Flow. A new Flow on every pass would restart collection and briefly fall back to
    // emptySet. toSet also collapses any duplicate measures.
    val kobledeTiltakFlyt = remember(vm, nightId) { vm.tiltakForNatt(nightId).map { it.toSet() } }
    val kobledeTiltak = kobledeTiltakFlyt.collectAsStateWithLifecycle(initialValue = emptySet())
    // These flows are collected without an initialValue, which that overload only allows for a
    // StateFlow, so they start from its current value.
    val alleTiltak = vm.tiltak.collectAsStateWithLifecycle()
    val netter = vm.netter.collectAsStateWithLifecycle()
    val pauser = vm.pauser(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    val maalinger = vm.helsemaalinger(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    val henterKlokke = vm.henterKlokke.collectAsStateWithLifecycle()

    // The flag for the delete dialog uses plain remember, so it is not kept across a configuration
    // change.
    var slettBekreftes by remember { mutableStateOf(false) }
    // Keyed on nightId, so a selected hour does not carry over to another night.
    val valgtTime = remember(nightId) { mutableStateOf<Long?>(null) }

    // The delegated natt cannot be smart-cast, so it is copied to a local val before the lambdas
    // below read it.
    val n = natt
    // The body receives the State holders rather than their values, so each value is read where
    // the body uses it.
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text(n?.let { Format.datoLang(it.dateKey) }.orEmpty()) },
                navigationIcon = { IkonKnapp(Icons.AutoMirrored.Filled.ArrowBack, R.string.felles_tilbake, tilbake) },
                actions = {
                    IkonKnapp(Icons.Filled.Delete, R.string.natt_slett, onClick = { slettBekreftes = true })
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
    ) { innhold ->
        NattDetaljSkjermBody(
            innhold, n, kontekst, valgtTime, onNattdelValgt, samples, onTidValgt, vm, maalinger,
            henterKlokke, episoder, netter, kobledeTiltak, alleTiltak, pauser,
        )
    }

    // On confirm the dialog closes, the night is deleted through the view model, and only then
    // does tilbake navigate away from the screen that showed it.
    if (slettBekreftes) {
        AlertDialog(
            onDismissRequest = { slettBekreftes = false },
            title = { Text(stringResource(R.string.natt_slett_bekreft)) },
            text = { Text(stringResource(R.string.natt_slett_tekst)) },
            confirmButton = {
                TextButton(onClick = { slettBekreftes = false; vm.slettNatt(nightId); tilbake() }) {
                    Text(stringResource(R.string.natt_slett_ja))
                }
            },
            dismissButton = { TextButton(onClick = { slettBekreftes = false }) { Text(stringResource(R.string.felles_avbryt)) } },
        )
    }
}

/**
 * One line per finding. The when has no else branch, so it must cover every Funn subtype, and a
 * new subtype needs a branch here. Example: LengsteRo with 45 minutes passes 45 × 60_000 =
 * 2_700_000 ms to varighetKort.
 */
@Composable
internal fun Funnrad(funn: Nattanalyse.Funn) {
    val nivaaer = no.quavovia.snorkelogg.ui.theme.nivaaer
    // Worst window, cluster of pauses and loudest moment are coloured as high, sleeping position
    // as episk, the longest quiet spell as stille, and the rest in the weak text colour.
    val (tekst, farge) = when (funn) {
        is Nattanalyse.Funn.Verst -> Pair(
            stringResource(
                R.string.natt_verst_mellom, Format.tid(funn.vindu.fraMs), Format.tid(funn.vindu.tilMs),
                Format.enDesimal(funn.vindu.score), funn.vindu.maksDb.toInt(),
            ),
            nivaaer.hoy,
        )
        is Nattanalyse.Funn.Tyngden ->
            Pair(stringResource(funn.tyngde.navnRes), tekstSvak)
        is Nattanalyse.Funn.StillingNaarVerst -> Pair(
            stringResource(
                R.string.natt_funn_stilling, stringResource(Sovestilling.navnRes(funn.stilling)).lowercase(), funn.andelProsent,
            ),
            nivaaer.episk,
        )
        is Nattanalyse.Funn.Snudd -> Pair(stringResource(R.string.natt_funn_snudd, funn.antall), tekstSvak)
        is Nattanalyse.Funn.ForsteSnork ->
            Pair(stringResource(R.string.natt_funn_forste, funn.minutter), tekstSvak)
        is Nattanalyse.Funn.LengsteRo -> Pair(
            stringResource(
                R.string.natt_funn_ro,
                Format.varighetKort(funn.minutter * 60_000L),
                Format.tid(funn.fraMs),
            ),
            nivaaer.stille,
        )
        is Nattanalyse.Funn.Kraftigst ->
            Pair(stringResource(R.string.natt_funn_kraftigst, Format.tid(funn.naarMs), funn.db), nivaaer.hoy)
        is Nattanalyse.Funn.Pauseklynge -> Pair(
            stringResource(
                R.string.natt_funn_klynge, funn.antall, funn.totalt, Format.tid(funn.fraMs), Format.tid(funn.tilMs),
            ),
            nivaaer.hoy,
        )
    }
    // The row is top-aligned and the dot is pushed down 6 dp, so the dot stays level with the
    // first line when the text wraps.
    Row(
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
    ) {
        Prikk(farge, 7, Modifier.padding(top = 6.dp))
        Spacer(Modifier.size(Rom.s))
        Text(
            tekst,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** Toppen av natta: snorkescore med kategori, tidsrom og merke for importerte netter. */
@Composable
internal fun NattOverskrift(natt: Night) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        // The score gets one decimal, and scoreFarge picks its colour from the same value that
        // ScoreCalc.kategori uses for the label next to it.
        Text(
            Format.enDesimal(natt.snoreScore),
            style = MaterialTheme.typography.displaySmall,
            color = scoreFarge(natt.snoreScore),
        )
        Spacer(Modifier.size(Rom.m))
        // weight(1f) lets the column take the free width, which pushes the imported badge to the
        // far right.
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(ScoreCalc.kategori(natt.snoreScore).etikettRes),
                style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface,
            )
            // A night still without an end shows only its start.
            Text(
                Format.tid(natt.startTime) + (natt.endTime?.let { "–" + Format.tid(it) } ?: ""),
                style = MaterialTheme.typography.bodySmall, color = tekstSvak,
            )
        }
        // The badge only appears for imported nights.
        if (natt.erImportert) Merkelapp(stringResource(R.string.natt_importert_merke), MaterialTheme.colorScheme.outline)
    }
}

/** Lydklippene, kraftigst først. */
@Composable
internal fun KlippSeksjon(klipp: List<Episode>, nattStart: Long) {
    Seksjon(stringResource(R.string.natt_klipp_tittel), undertittel = stringResource(R.string.natt_klipp_under)) {
        // sortedWith returns a new sorted list and leaves the caller's list unchanged. Each clip
        // gets its own KlippRad, with its own player and state.
        klipp.sortedWith(EpisodePeakDbSynkende()).forEach { e -> KlippRad(e, nattStart) }
        Avstand(8)
        Hjelpetekst(stringResource(R.string.natt_klipp_hjelp))
    }
}

/** En avspillbar, delbar klipprad. */
@Composable
private fun KlippRad(episode: Episode, nattStart: Long) {
    val kontekst = LocalContext.current
    // spilles drives both the icon and the playback effect. Every change, whether from a tap,
    // completion, an error or the app being stopped, goes through this one value.
    var spilles by remember { mutableStateOf(false) }
    // There is one MediaPlayer per row. It is kept across recompositions and is released when the
    // row leaves composition.
    val spiller = remember { MediaPlayer() }

    // Keyed on Unit, this effect only runs when the row enters and leaves composition. runCatching
    // hides any exception thrown by release.
    DisposableEffect(Unit) {
        onDispose { runCatching { spiller.release() } }
    }
    // Avspillingen stopper når appen går i bakgrunnen.
    val livssyklus = LocalLifecycleOwner.current.lifecycle
    // On ON_STOP the observer sets spilles to false, which reruns the playback effect and pauses
    // the player. The effect is keyed on the lifecycle, so the observer is registered again if the
    // owner changes.
    DisposableEffect(livssyklus) {
        val observator = LifecycleEventObserver { _, hendelse ->
            if (hendelse == Lifecycle.Event.ON_STOP) spilles = false
        }
        livssyklus.addObserver(observator)
        // This value is the effect's dispose result, built from the same lifecycle and observer
        // that were registered just above.
        LivssyklusObservatorFjerner(livssyklus, observator)
    }
    // Keyed on spilles, so each tap restarts this effect. True resets the player, loads the clip,
    // prepares it synchronously and starts it. Any failure, including the NullPointerException
    // from a missing clipFile, flips spilles back to false.
    LaunchedEffect(spilles) {
        if (spilles) {
            try {
                // reset brings the player back to its idle state, which setDataSource needs after
                // an earlier play, a completion or an error.
                spiller.reset()
                spiller.setDataSource(Klippmappe.fil(kontekst, episode.clipFile!!).absolutePath)
                // Completion sets spilles to false, which reruns the effect. isPlaying is then
                // false, so pause is not called.
                spiller.setOnCompletionListener { spilles = false }
                spiller.prepare()
                spiller.start()
            } catch (e: Exception) {
                spilles = false
            }
        } else {
            try {
                // This branch also runs on first composition, when the player is idle and
                // isPlaying is false. The try covers isPlaying and pause, which can throw when the
                // player is in an error state.
                if (spiller.isPlaying) spiller.pause()
            } catch (e: Exception) {
                // Feil ved pause ignoreres.
            }
        }
    }

    // stringResource is composable and cannot be called inside onClick, so the share title is read
    // here during composition.
    val delTittel = stringResource(R.string.natt_del_klipp)
    // A tap on the card flips spilles. The playback effect then starts or pauses the player.
    Listekort(onClick = { spilles = !spilles }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                if (spilles) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                contentDescription = stringResource(if (spilles) R.string.felles_stopp else R.string.natt_spill_av),
                modifier = Modifier.size(30.dp),
                tint = nivaaFarge(episode.level),
            )
            Spacer(Modifier.size(Rom.m))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    Format.tidspunktIntoNatt(nattStart, episode.startSec),
                    style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    stringResource(
                        R.string.natt_episode_om, stringResource(Level.navnRes(episode.level)),
                        episode.durationSec, episode.peakDb.roundToInt(),
                    ),
                    style = MaterialTheme.typography.bodySmall, color = tekstSvak,
                )
            }
            Merkelapp(stringResource(Level.navnRes(episode.level)), nivaaFarge(episode.level))
            // Sharing does not touch spilles, so a clip that is playing keeps playing while the
            // chooser is open.
            IconButton(onClick = { delKlipp(kontekst, episode, delTittel) }) {
                Icon(Icons.Filled.Share, contentDescription = delTittel)
            }
        }
    }
}

/**
 * Returns without feedback when the episode has no clipFile or the file is missing on disk.
 */
private fun delKlipp(context: Context, episode: Episode, tittel: String) {
    val fil = episode.clipFile?.let { Klippmappe.fil(context, it) } ?: return
    if (!fil.exists()) return
    // The authority must match a FileProvider declared for this package, and the file must lie
    // under its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", fil)
    val utsending = Intent(Intent.ACTION_SEND).apply {
        // The MIME type is always audio/wav, whatever the clip file holds.
        type = "audio/wav"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, tittel)
        // The read grant lets the receiving app open the content URI without access to the app's
        // storage.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser reuses the share title, so the user picks a target app for every share.
    context.startActivity(Intent.createChooser(utsending, tittel))
}
