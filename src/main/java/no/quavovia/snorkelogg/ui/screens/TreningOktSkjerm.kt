/*
 * Runs a timed exercise session on screen, using the step list that Snorketrening gives for the
 * chosen program. A coroutine ticks once a second and walks each step through an intro phase, then
 * each repetition, then on to the next step. The position in the session lives in Compose state
 * (stegNr, repNr, igjen, innledning), which the ticker, the skip button and the layout all read
 * and write, so a change from any of them shows on the next recomposition and the next tick.
 * Finishing, either by the last tick or by skipping past the last step, sets fullfort, saves the
 * session through the view model and replaces the screen with FerdigPanel. Pausing or finishing
 * cancels the ticker by changing its keys.
 */
package no.quavovia.snorkelogg.ui.screens

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Snorketrening

/**
 * Selve treningen. Går steg for steg gjennom programmet og teller ned
 * sekundene som er igjen. Når ett steg er gjort hoppes det til neste
 * automatisk.
 *
 * Hvert steg starter med en innledning på 8 sekunder («gjør klar») før
 * repetisjonene begynner.
 *
 * Når alle stegene er fullført, lagres økten og et ferdigpanel vises.
 */
@Composable
fun TreningOktSkjerm(vm: HovedViewModel, programNokkel: String, ferdig: () -> Unit) {
    val kontekst = LocalContext.current
    // Program and steps are rebuilt only when the key changes. steg is indexed by stegNr straight
    // away, so it must not be empty.
    val program = remember(programNokkel) { Snorketrening.Program.fra(programNokkel) }
    val steg = remember(program) { Snorketrening.steg(program) }

    // Hvor vi er i økten.
    val stegNrState = remember { mutableIntStateOf(0) }
    var stegNr by stegNrState
    var repNr by remember { mutableIntStateOf(0) }
    // Seconds left in the current phase. It starts at the intro length because a session opens in
    // the intro of step 0.
    var igjen by remember { mutableIntStateOf(Snorketrening.INNLEDNING_SEK) }
    var innledning by remember { mutableStateOf(true) }
    var pauset by remember { mutableStateOf(false) }

    // Totalt brukt tid – ikke tiden igjen, men hvor lenge vi faktisk har holdt på.
    val bruktState = remember { mutableIntStateOf(0) }
    var brukt by bruktState

    val visAvbrytState = remember { mutableStateOf(false) }
    var visAvbryt by visAvbrytState
    var fullfort by remember { mutableStateOf(false) }

    // Skjermen må ikke slukne midt i en økt.
    val visning = LocalView.current
    // The Unit key makes this run once, when the screen enters composition; the SkjermPaaDispose
    // value is the handle whose dispose runs when the screen leaves.
    DisposableEffect(Unit) {
        visning.keepScreenOn = true
        SkjermPaaDispose(visning)
    }

    // Tonen går i musikkstrømmen; vibrasjonen kommer i tillegg.
    val pip = remember { try { ToneGenerator(
       AudioManager.STREAM_MUSIC, 70) } catch (e: Exception) { null }
    }
    DisposableEffect(pip) { PipStoppDispose(pip) }
    val vibrator = remember {
        // From API 31 the vibrator is reached through VibratorManager, and older versions ask for
        // Vibrator directly. Either can give null, in which case signal skips vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            kontekst.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION") kontekst.getSystemService(Vibrator::class.java)
        }
    }

    // start = true marks the start of a phase with a long cue (350 ms tone, 120 ms vibration);
    // false marks the next repetition of the same exercise with a short cue (140 ms, 40 ms). The
    // prefs are read on every call, so changing them mid-session takes effect at the next signal.
    // The amplitude of 90 is on the 1–255 scale, and any exception from vibrate is swallowed.
    fun signal(start: Boolean) {
        if (vm.prefs.treningLyd) pip?.startTone(
            if (start) ToneGenerator.TONE_PROP_BEEP2 else ToneGenerator.TONE_PROP_BEEP,
            if (start) 350 else 140,
        )
        if (vm.prefs.treningVibrasjon) vibrator?.let { v ->
            val ms = if (start) 120L else 40L
            try {
                v.vibrate(VibrationEffect.createOneShot(ms, 90))
            } catch (e: Exception) { }
        }
    }

    // Klokken. Tikker hvert sekund til økten pauses eller er fullført.
    LaunchedEffect(pauset, fullfort) {
        // Changing pauset or fullfort cancels the running coroutine and starts a new one; this
        // guard keeps the new one from ticking. After a resume, counting starts again with a full
        // one-second delay.
        if (pauset || fullfort) return@LaunchedEffect
        while (true) {
            delay(1000)
            brukt += 1
            // igjen is only lowered down to 1, and the tick that finds 1 switches phase instead.
            // So a phase set to 3 shows 3, 2, 1 and changes on the third tick, lasting exactly its
            // length in seconds.
            if (igjen > 1) {
                igjen -= 1
            } else {
                // Neste steg. Er dette det siste, er økten gjort.
                val naa = steg[stegNr]
                // The order of the branches sets the sequence: the intro ends first, then the
                // remaining repetitions run, then the next step starts, and only when all are used
                // up does the session end. With 2 reps: intro → rep 0 → rep 1 → next step's intro.
                when {
                    innledning -> {
                        // Innledningen er over, repetisjonene starter.
                        innledning = false
                        repNr = 0
                        igjen = naa.ovelse.sekunderPerRep
                        signal(true)
                    }
                    // repNr is zero-based, so with repetisjoner = 3 this branch runs while repNr
                    // is 0 or 1, and the tick after rep 2 moves on.
                    repNr + 1 < naa.repetisjoner -> {
                        repNr += 1
                        igjen = naa.ovelse.sekunderPerRep
                        signal(false)
                    }
                    stegNr + 1 < steg.size -> {
                        // Over på neste øvelse, med en ny innledning på 8 sekunder.
                        stegNr += 1
                        innledning = true
                        repNr = 0
                        igjen = Snorketrening.INNLEDNING_SEK
                        signal(true)
                    }
                    else -> {
                        // fullfort is also a key of this effect, so the recomposition that follows
                        // cancels this coroutine.
                        fullfort = true
                        signal(true)
                        vm.lagreTreningsokt(program, brukt, steg.size, steg.size)
                    }
                }
            }
            // This stops the loop right after the tick that finished the session, without waiting
            // for the cancellation.
            if (pauset || fullfort) return@LaunchedEffect
        }
    }

    // Once the session is finished, only the panel is composed; the main layout and the cancel
    // dialog are left out.
    if (fullfort) {
        FerdigPanel(program, brukt, ferdig)
        return
    }

    val naa = steg[stegNr]
    // Progress is the number of finished steps plus the share of reps reached in the current step,
    // divided by the number of steps. Example: with 4 steps, stegNr 1 and repNr 2 of 5, it is (1 +
    // 3/5)/4 = 0.4; during that step's intro it is 1/4 = 0.25. It is clamped to 0..1 where it is
    // drawn.
    val fremgang = (stegNr + if (innledning) 0f else (repNr + 1f) / naa.repetisjoner) / steg.size

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)) {
        Column(Modifier.fillMaxSize()) {

            // --- Fremdrift og avbryt -----------------------------------------
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.tren_okt_steg, stegNr + 1, steg.size, stringResource(naa.ovelse.gruppe.navnRes)),
                    Modifier.weight(1f), color = tekstSvak, style = MaterialTheme.typography.labelSmall,
                )
                // This shows the elapsed time, not the time left.
                Text(Format.mmss(brukt), color = tekstSvak, style = MaterialTheme.typography.labelSmall)
                IconButton(onClick = { visAvbryt = true }) {
                    Icon(Icons.Filled.Close, stringResource(R.string.felles_avbryt))
                }
            }
            Avstand(8)
            LinearProgressIndicator(progress = { fremgang.coerceIn(0f, 1f) }, Modifier.fillMaxWidth())

            Spacer(Modifier.weight(1f))

            // --- Det store bildet: hva gjør du, og hvor lenge ----------------
            Text(
                stringResource(naa.ovelse.navnRes),
                Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onSurface,
            )
            Avstand(12)
            Text(
                stringResource(naa.ovelse.hvaRes),
                Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
                color = if (innledning) MaterialTheme.colorScheme.onSurface else tekstSvak,
            )

            Avstand(24)
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // This is the large count of seconds left in the current phase.
                    Text(
                        igjen.toString(),
                        style = MaterialTheme.typography.displaySmall, color = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        stringResource(if (innledning) R.string.tren_gjor_klar else R.string.tren_hold),
                        style = MaterialTheme.typography.bodySmall, color = tekstSvak,
                    )
                    // The repetition counter is only shown outside the intro and is shown 1-based.
                    if (!innledning) {
                        Avstand(10)
                        Text(
                            stringResource(R.string.tren_repetisjon, repNr + 1, naa.repetisjoner),
                            style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }

            Spacer(Modifier.weight(1f))

            // --- Hvorfor øvelsen, vises under innledningen -------------------
            if (innledning) {
                Kort { Text(stringResource(naa.ovelse.hvorforRes), style = MaterialTheme.typography.bodySmall, color = tekstSvak) }
                Avstand(12)
            }

            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The button only flips pauset; the ticker reacts through its effect key.
                OutlinedButton(
                    onClick = { pauset = !pauset },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                ) {
                    Icon(
                        if (pauset) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                        null, Modifier.size(18.dp),
                    )
                    Spacer(Modifier.size(6.dp))
                    Text(stringResource(if (pauset) R.string.felles_fortsett else R.string.tren_pause))
                }

                // Hopp til neste øvelse.
                OutlinedButton(
                    onClick = {
                        if (stegNr + 1 < steg.size) {
                            // This jumps to the next step's intro even in the middle of a
                            // repetition, and no signal is played. The ticker keeps running and
                            // uses the new values on its next tick.
                            stegNr += 1; innledning = true; repNr = 0; igjen = Snorketrening.INNLEDNING_SEK
                        } else {
                            // Å hoppe forbi den siste øvelsen er å være ferdig.
                            fullfort = true
                            // As on the last tick, the session is saved with the elapsed time, and
                            // the finished panel takes over.
                            vm.lagreTreningsokt(program, brukt, steg.size, steg.size)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                ) {
                    Icon(
                        Icons.Filled.SkipNext,
                        null, Modifier.size(
                       18.dp),
                    )
                    Spacer(Modifier.size(6.dp))
                    Text(stringResource(R.string.felles_neste))
                }
            }
            Avstand(8)
        }
    }

    // The dialog opens from the close button. Dismissing it or pressing continue only hides it,
    // and the ticker keeps running underneath because pauset is not set.
    if (visAvbryt) {
        AlertDialog(
            onDismissRequest = { visAvbryt = false },
            title = { Text(stringResource(R.string.tren_avbryte_tittel)) },
            text = { Text(stringResource(R.string.tren_avbryte_tekst, stegNr, steg.size)) },
            confirmButton = {
                LagreOktKnapp(vm, program, steg, ferdig, visAvbrytState, bruktState, stegNrState) {
                    Text(stringResource(R.string.tren_avbryt_okt))
                }
            },
            dismissButton = { TextButton(onClick = { visAvbryt = false }) { Text(stringResource(R.string.felles_fortsett)) } },
        )
    }
}

/** Vises når siste steg er fullført. */
@Composable
private fun FerdigPanel(program: Snorketrening.Program, brukt: Int, ferdig: () -> Unit) {
    // The panel shows the program name and the total elapsed time formatted with Format.mmss. The
    // button only calls ferdig, because the session was already saved before this panel appears.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                stringResource(R.string.tren_godt_jobbet),
                style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onSurface,
            )
            Avstand(10)
            Text(
                stringResource(R.string.tren_fullfort, stringResource(program.navnRes), Format.mmss(brukt)),
                style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
            )
            Avstand(16)
            Text(
                stringResource(R.string.tren_kom_tilbake),
                style = MaterialTheme.typography.bodySmall, color = tekstSvak, textAlign = TextAlign.Center,
            )
            Avstand(24)
            Button(onClick = ferdig,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
                Text(stringResource(R.string.felles_ferdig))
            }
        }
    }
}
