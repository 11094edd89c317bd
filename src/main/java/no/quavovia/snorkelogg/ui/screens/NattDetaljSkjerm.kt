package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.map
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Klippmappe
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.IkonKnapp
import no.quavovia.snorkelogg.ui.components.Listekort
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.components.NavRad
import no.quavovia.snorkelogg.ui.components.Prikk
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaFarge
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattanalyse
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
    // Starts as null, so the "no night" message shows until the first value arrives.
    val natt by vm.natt(nightId).collectAsStateWithLifecycle(initialValue = null)
    val samples by vm.samples(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    val episoder by vm.episoder(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    // The mapped flow is remembered per vm and nightId. A new flow on every recomposition would
    // restart collection and fall back to the empty-set initial value each time.
    val kobledeTiltakFlyt = remember(vm, nightId) { vm.tiltakForNatt(nightId).map { it.toSet() } }
    val kobledeTiltak by kobledeTiltakFlyt.collectAsStateWithLifecycle(initialValue = emptySet())
    val alleTiltak by vm.tiltak.collectAsStateWithLifecycle()
    val netter by vm.netter.collectAsStateWithLifecycle()
    val pauser by vm.pauser(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    val maalinger by vm.helsemaalinger(nightId).collectAsStateWithLifecycle(initialValue = emptyList())
    val henterKlokke by vm.henterKlokke.collectAsStateWithLifecycle()

    var slettBekreftes by remember { mutableStateOf(false) }
    // Keyed on nightId, so a selected hypnogram time does not carry over to another night.
    var valgtHypnogramTidMs by remember(nightId) { mutableStateOf<Long?>(null) }

    // Local copy so the delegated state can be smart-cast after the null check.
    val n = natt
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text(n?.let { Format.dato(it.startTs) }.orEmpty()) },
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
        val linje = n
        if (linje == null) {
            Column(modifier = Modifier.fillMaxSize().padding(innhold), verticalArrangement = Arrangement.Center) {
                Text(stringResource(R.string.natt_ingen), style = MaterialTheme.typography.titleMedium, color = tekstSvak, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = Rom.XL))
            }
            // A null night means nothing has been emitted yet or the night no longer exists. Only
            // the message is shown, and none of the analysis below runs.
            return@Scaffold
        }

        val samplesEtter = linje.samplesEtter
        // The hypnogram is recomputed only when the samples or natattype change, not on every
        // recomposition.
        val hypnogram = remember(samples, linje.natattype) {
            Nattanalyse.hypnogram(samples, linje.natattype)
        }
        val stillingsprofil = remember(samplesEtter) { Nattanalyse.stillingsprofil(samplesEtter) }
        val verstVinduet = remember(samplesEtter) { Nattanalyse.verstVinduet(samplesEtter) }
        // Load (tyngden) is computed only for nights marked delAvNatt. Null hides the load section
        // further down.
        val tyngden = if (linje.delAvNatt) {
            remember(hypnogram, linje.natattype) { Nattanalyse.tyngdenAvNatta(hypnogram, linje.natattype) }
        } else null
        val funn = remember(hypnogram, samplesEtter, linje.natattype) {
            Nattanalyse.funn(hypnogram, samplesEtter, linje.natattype)
        }
        val teoriType = linje.natattype

        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innhold),
            contentPadding = PaddingValues(horizontal = Rom.M, vertical = Rom.S),
            verticalArrangement = Arrangement.spacedBy(Rom.M),
        ) {
            item { NattOverskrift(linje) }

            item {
                DelvalgMedPause(
                    gjeldende = teoriType,
                    del = linje.del,
                    pauser = pauser,
                    endreDel = { vm.endreDelAvNatt(linje.id, it) },
                    endrePause = { start, varighetSek -> vm.endrePauseVarighet(linje.id, start, varighetSek) },
                )
            }

            // Det verste av natta, med når.
            if (verstVinduet != null) {
                item {
                    Kortflate {
                        Text(stringResource(R.string.natt_verst), style = MaterialTheme.typography.labelLarge, color = tekstSvak)
                        Spacer(Modifier.height(Rom.XXS))
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(
                                stringResource(R.string.natt_verst_mellom,
                                    Format.tid(verstVinduet.fraMs), Format.tid(verstVinduet.tilMs),
                                    Format.enDesimal(verstVinduet.score), verstVinduet.maksDb.toInt(),
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                        }
                    }
                }
            }

            // The map needs both sample lists. An empty list on either side hides the section.
            if (samplesEtter.isNotEmpty() && samples.isNotEmpty()) {
                item {
                    Column {
                        SeksjonOverskrift(R.string.stm_tittel)
                        StoetmageKart(
                            samplesEtter = samplesEtter,
                            samplesFor = samples,
                            hvorMageNaa = null,
                            visHistorikk = false,
                            tittel = R.string.stm_tittel,
                            kildeNoytral = Stoetkilde.MAGE,
                            modifier = Modifier.fillMaxWidth(),
                            natattype = teoriType,
                        )
                    }
                }
            }

            if (samplesEtter.isNotEmpty() && samples.isNotEmpty()) {
                item {
                    Column {
                        SeksjonOverskrift(R.string.stt_tittel)
                        StillingsAandelLinje(
                            samplesEtter = samplesEtter,
                            samplesFor = samples,
                            visLegende = true,
                            natattype = teoriType,
                        )
                    }
                }
            }

            // An empty hypnogram hides both the chart and its legend.
            if (hypnogram.isNotEmpty()) {
                item {
                    Column {
                        SeksjonOverskrift(R.string.natt_hypnogram)
                        Hypnogram(
                            hypnogram = hypnogram,
                            natattype = teoriType,
                            maksMinutter = Nattanalyse.antallMinutter(linje),
                            onValgtTidChanged = {
                                valgtHypnogramTidMs = it
                                if (it != null) onTidValgt(it)
                            },
                        )
                        Spacer(Modifier.height(6.dp))
                        HypnogramLegende()
                    }
                }
            }

            if (tyngden != null && samples.isNotEmpty()) {
                item {
                    // The preference reads false until its first value arrives, so the first frame
                    // renders with it off.
                    val hktFalt by PreferanseButikk.hkt(kontekst).collectAsStateWithLifecycle(initialValue = false)
                    val valgtTidMs = valgtHypnogramTidMs

                    Column {
                        SeksjonOverskrift(R.string.natt_tyngde)
                        SonekartSeksjon(tyngden, samples, hktFalt, teoriType, linje, valgtTidMs, foldableInnfellbar = true,)
                        // The note appears only when some episode minutes had no HRV data; zero
                        // shows nothing.
                        if (tyngden.episodeminutterUtenHrv > 0) {
                            Spacer(Modifier.height(Rom.XS))
                            Text(
                                stringResource(R.string.natt_tyngde_manglende_hrv, tyngden.episodeminutterUtenHrv),
                                style = MaterialTheme.typography.bodySmall,
                                color = tekstSvak,
                            )
                        }
                    }
                }
            }

            if (funn.isNotEmpty()) {
                item {
                    Column {
                        SeksjonOverskrift(R.string.natt_funn)
                        funn.forEach { Funnrad(it) }
                    }
                }
            }

            // Helsefasen — bare der den finnes.
            val puls = Helsefase.stats(maalinger, Helsefase.Type.PULS)
            val styrke = Helsefase.stats(maalinger, Helsefase.Type.HRV)
            // The health row appears if either pulse or HRV has any current measurements. Pulse
            // stats are used only for this check.
            if (puls.antallNå > 0 || styrke.antallNå > 0) {
                item {
                    Helsefaserad(maalinger, styrke)
                }
            }

            if (episoder.isNotEmpty()) {
                item { SeksjonOverskrift(R.string.natt_episoder) }
                val start = linje.startTs
                // Keying by episode id keeps each row's remembered player and play state attached
                // to the same episode when the list changes.
                items(episoder, key = { it.id }) { e -> KlippRad(e, start) }
            }

            item {
                Kortflate {
                    Nattdel.entries.forEach { del ->
                        Deleliste(del, stringResource(del.undertekstRes), onNattdelValgt)
                    }
                }
            }
            item { TiltakRad(linje, kobledeTiltak, alleTiltak, vm, teoriType, henterKlokke,) }
        }
    }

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

@Composable
private fun Deleliste(
    nattdel: Nattdel, undertekst: String, onClick: (Nattdel) -> Unit
) {
    NavRad(stringResource(nattdel.tittelRes), undertekst, nattdel.ikon, onClick = { onClick(nattdel) })
}

@Composable
private fun Funnrad(funn: Nattanalyse.Funn) {
    val nivaaer = no.quavovia.snorkelogg.ui.theme.nivaaer
    // This when is used as an expression, so it must cover every Funn case. A new Funn type will
    // not compile until it gets a branch here.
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
    Row(
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
    ) {
        // The row aligns to the top, so the 6 dp top padding lowers the dot to sit beside the
        // first line of a wrapping text.
        Prikk(farge, 7, Modifier.padding(top = 6.dp))
        Spacer(Modifier.size(Rom.S))
        Text(
            tekst,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** En avspillbar, delbar klipprad. */
@Composable
private fun KlippRad(episode: Episode, nattStart: Long) {
    val kontekst = LocalContext.current
    var speiler by remember { mutableStateOf(false) }
    // One MediaPlayer per row, kept across recompositions. It is released only when the row leaves
    // composition, and runCatching keeps a failing release from propagating.
    val spiller = remember { MediaPlayer() }

    DisposableEffect(Unit) {
        onDispose { runCatching { spiller.release() } }
    }
    // Keyed on speiler, so each tap restarts this effect. True resets the player, loads the clip,
    // prepares it synchronously and starts it. Any failure, including the NullPointerException
    // from a missing clipFile, flips speiler back to false.
    LaunchedEffect(speiler) {
        if (speiler) {
            try {
                // reset() puts the player back into the idle state before setDataSource, which
                // only works from idle. Without it, a second play on the same row would throw.
                spiller.reset()
                spiller.setDataSource(Klippmappe.fil(kontekst, episode.clipFile!!).absolutePath)
                // Completion sets speiler to false, which reruns the effect. isPlaying is then
                // false, so pause is not called.
                spiller.setOnCompletionListener { speiler = false }
                spiller.prepare()
                spiller.start()
            } catch (e: Exception) {
                speiler = false
            }
        } else {
            try {
                // pause() throws IllegalStateException outside the playing or paused states, so it
                // is guarded and any error is ignored.
                if (spiller.isPlaying) spiller.pause()
            } catch (e: Exception) {
                // Feil ved pause ignoreres.
            }
        }
    }

    val delTittel = stringResource(R.string.natt_del_klipp)
    Listekort(onClick = { speiler = !speiler }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                if (speiler) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                contentDescription = stringResource(if (speiler) R.string.felles_stopp else R.string.natt_spill_av),
                modifier = Modifier.size(30.dp),
                tint = nivaaFarge(episode.level),
            )
            Spacer(Modifier.size(Rom.M))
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
            // The level appears twice, in the detail line and as a coloured badge, and the icon
            // uses the same colour.
            Merkelapp(stringResource(Level.navnRes(episode.level)), nivaaFarge(episode.level))
            IconButton(onClick = { delKlipp(kontekst, episode, delTittel) }) {
                Icon(Icons.Filled.Share, contentDescription = delTittel)
            }
        }
    }
}

private fun delKlipp(context: Context, episode: Episode, tittel: String) {
    // Returns without any feedback when the episode has no clip or the file is not on disk.
    val fil = episode.clipFile?.let { Klippmappe.fil(context, it) } ?: return
    if (!fil.exists()) return
    // getUriForFile throws IllegalArgumentException unless the file lies in a path configured for
    // this authority.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", fil)
    val utsending = Intent(Intent.ACTION_SEND).apply {
        type = "audio/wav"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, tittel)
        // The receiving app can read the content URI only through this temporary read grant.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser is always shown, even if there is a default app for sharing audio.
    context.startActivity(Intent.createChooser(utsending, tittel))
}
