/*
 * Draws the bedside screen shown while a measurement runs, and picks one of three views in
 * priority order: the alarm, the morning notice, or the normal clock with status and controls.
 * State comes from the view model's live flow and the wake-up counter in Oppvaakning. A 5-second
 * ticker refreshes the current time and charging status. Taps, returning to the app and each new
 * wake-up refresh the last-touch time. From these values and the preferences the screen works out
 * whether it is awake, and that drives the fade, the drift, the window brightness and the
 * keep-screen-on flag.
 */
package no.quavovia.snorkelogg.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Fase
import no.quavovia.snorkelogg.audio.RecordingService
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.theme.nivaaerMork
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Lading
import no.quavovia.snorkelogg.util.Morgen
import no.quavovia.snorkelogg.util.Oppvaakning

/**
 * 15 × 60,000 = 900,000 ms, so the notice lasts 15 minutes after whichever came later.
 */
private const val MORGEN_MS = 15 * 60_000L   // hvor lenge morgenvarselet vises etter varsel eller berøring

/**
 * Walks down the chain of wrapped contexts through baseContext until it reaches an Activity, and
 * returns null if the chain ends at a context that is not a wrapper. The Activity check sits
 * inside the loop because an Activity is itself a ContextWrapper.
 */
private fun finnActivity(context: Context): Activity? {
    var kontekst: Context? = context
    while (kontekst is ContextWrapper) {
        if (kontekst is Activity) return kontekst
        kontekst = kontekst.baseContext
    }
    return null
}

/**
 * Nattbord-visningen: stort klokkeslett + status + pause/stopp.
 *
 * Skjermen dempes etter en stund uten berøring; alarm og morgenvarsel holder den våken.
 */
@Composable
fun NattbordSkjerm(vm: HovedViewModel, avslutt: () -> Unit, visApp: () -> Unit) {
    val live by vm.live.collectAsStateWithLifecycle()
    val vekking by Oppvaakning.vekking.collectAsStateWithLifecycle()
    val prefs = vm.prefs
    val context = LocalContext.current

    // The preference is read as seconds and clamped before it becomes milliseconds. For example,
    // 300 gives 120 and then 120,000 ms, and 0 gives 5,000 ms.
    val dempEtterMs = prefs.nattbordDempEtter.coerceIn(5, 120) * 1_000L
    val slukk = prefs.nattbordSlukk
    val visKlokke = prefs.nattbordKlokke

    // Starts at composition time, so the screen opens awake for the full dim delay.
    var sisteBeroring by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Changes only on the 5-second tick, on resume or on a wake-up, so every value derived from it
    // moves in steps of up to 5 s.
    var naa by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Når morgenvarselet sist slo inn.
    var morgenFra by remember { mutableLongStateOf(0L) }
    // Brukeren har avvist morgenvarselet.
    var morgenAvvist by remember { mutableStateOf(false) }
    // Starts as true so the charging warning does not flash before the first tick, which runs at
    // once.
    var iLader by remember { mutableStateOf(true) }

    val pauset = live.fase == Fase.PAUSET
    val mikrofonTapt = live.fase == Fase.MIKROFONTAPT

    // Tikker hvert 5. sekund: oppdaterer klokka og ladestatus.
    LaunchedEffect(Unit) {
        // Loops until the effect's coroutine is cancelled when the screen leaves composition,
        // which the cancellable delay allows.
        while (true) {
            naa = System.currentTimeMillis()
            iLader = Lading.erILader(context)
            delay(5_000)
        }
    }

    // Retur til appen regnes som en berøring, så skjermen våkner.
    val livssyklus = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer moves to a new owner if it changes. It is removed on
    // dispose, so it does not outlive the screen.
    DisposableEffect(livssyklus) {
        val observer = LifecycleEventObserver { _, hendelse ->
            if (hendelse == Lifecycle.Event.ON_RESUME) {
                naa = System.currentTimeMillis()
                sisteBeroring = naa
            }
        }
        livssyklus.addObserver(observer)
        onDispose { livssyklus.removeObserver(observer) }
    }

    // En vekking vekker skjermen og slipper morgenvarselet inn igjen.
    LaunchedEffect(vekking) {
        // The effect reruns each time the counter changes, and a value of 0 does nothing. A new
        // wake-up also clears an earlier dismissal, so the morning notice can appear again.
        if (vekking > 0) {
            naa = System.currentTimeMillis()
            sisteBeroring = naa
            morgenAvvist = false
        }
    }

    // A morning counts only while recording is running, no alarm is ringing and the fall-asleep
    // phase is over. Morgen decides from the start time and the current time.
    val erMorgen = live.kjorer && !live.alarmGaar && live.fase != Fase.INNSOVNING &&
        Morgen.erMorgenNaa(live.startTid, naa)
    // Keyed on the boolean, so morgenFra is stamped only when erMorgen turns true. The window then
    // runs from the later of that stamp and the last touch: a notice at 06:00 with a touch at
    // 06:10 stays up until 06:25.
    LaunchedEffect(erMorgen) {
        if (erMorgen) morgenFra = System.currentTimeMillis()
    }
    // Morgenvarselet vises i MORGEN_MS fra varselet eller siste berøring, til det avvises.
    val visMorgenvarsel = erMorgen && !morgenAvvist &&
        naa - maxOf(morgenFra, sisteBeroring) < MORGEN_MS

    // Etter en vekking kvitterer tilbakeknappen og legger appen i bakgrunnen.
    BackHandler(enabled = vekking > 0) {
        // Acknowledges first, then sends the whole task to the background. If no Activity is
        // found, only the acknowledgement happens.
        Oppvaakning.kvitter()
        finnActivity(context)?.moveTaskToBack(true)
    }

    // Våken så lenge alarmen går, morgenvarselet vises eller det nylig er berørt.
    val vaaken = live.alarmGaar || visMorgenvarsel ||
        naa - sisteBeroring < dempEtterMs

    // Fades in quickly over 220 ms and out slowly over 2,200 ms. When dimmed, the clock stays
    // faintly visible at 0.09 if the clock preference is on, and goes fully black otherwise.
    val alpha by animateFloatAsState(
        targetValue = when {
            live.alarmGaar || vaaken -> 1f
            visKlokke -> 0.09f
            else -> 0f
        },
        animationSpec = tween(if (vaaken) 220 else 2200),
        label = "nattbord-alpha",
    )
    // Innholdet flyttes litt hvert minutt mens skjermen er dempet.
    val minutt = (naa / 60_000L).toInt()
    // The target is derived from whole minutes since the epoch, so it changes once a minute and
    // moves over 4 s. The X offset stays within ±22 dp and the Y offset within ±38 dp. For
    // example, at minutt = 1 it is sin(0.7)·22 ≈ 14.2 dp and cos(0.41)·38 ≈ 34.8 dp.
    val driftX by animateDpAsState(
        targetValue = if (vaaken) 0.dp else (sin(minutt * 0.7) * 22).dp,
        animationSpec = tween(4000),
        label = "drift-x",
    )
    val driftY by animateDpAsState(
        targetValue = if (vaaken) 0.dp else (cos(minutt * 0.41) * 38).dp,
        animationSpec = tween(4000),
        label = "drift-y",
    )

    // Skjermlysstyrke og skjerm-på-flagget følger tilstanden.
    DisposableEffect(vaaken, slukk, live.alarmGaar, visMorgenvarsel) {
        // If no Activity is found, no window settings are applied, but the reset helper is still
        // called with null.
        val vindu = finnActivity(context)?.window
        if (vindu != null) {
            // The modified attributes are assigned back because the window picks up brightness
            // changes only when its attributes are set. The levels are 0.6 for the alarm, 0.45 for
            // the morning notice, 0.10 when awake and 0.01 when dimmed.
            vindu.attributes = vindu.attributes.also {
                it.screenBrightness = when {
                    live.alarmGaar -> 0.6f
                    visMorgenvarsel -> 0.45f
                    vaaken -> 0.10f
                    else -> 0.01f
                }
            }
            // Keep-screen-on is dropped only when the user has chosen to let the screen turn off
            // and neither the alarm nor the morning notice is showing. In every other case it is
            // set.
            if (!live.alarmGaar && !visMorgenvarsel && slukk) vindu.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else vindu.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // The last expression is the effect's dispose handler, which runs before each re-key on
        // the four keys and when the screen leaves composition.
        VinduLysstyrkeTilbakestiller(vindu)
    }

    // The black full-screen box catches taps anywhere, including over the dimmed content. The Unit
    // key keeps the tap detector from restarting on recomposition.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // A tap only refreshes the last-touch time and triggers nothing else, so the first
                // tap on a dimmed screen simply wakes it.
                detectTapGestures(onTap = { sisteBeroring = System.currentTimeMillis() })
            },
        contentAlignment = Alignment.Center,
    ) {
        // The alarm takes precedence over the morning notice, and both replace the normal view
        // completely, along with its drift and fade.
        if (live.alarmGaar) {
            // The alarm is stopped through the service before the screen's own exit callback runs.
            AlarmInnhold(naa = naa, onKvitter = {
                RecordingService.stoppAlarm(context)
                avslutt()
            })
        } else if (visMorgenvarsel) {
            // The elapsed time is clamped at zero in case the start time lies ahead of the current
            // time.
            MorgenInnhold(
                naa = naa,
                varighetMs = (naa - live.startTid).coerceAtLeast(0),
                onPrimary = {
                    Oppvaakning.kvitter()
                    avslutt()
                },
                onSecondary = {
                    morgenAvvist = true
                    sisteBeroring = System.currentTimeMillis()
                },
            )
        } else {
            // The drift and the fade apply only to this normal view.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(driftX, driftY)
                    .padding(28.dp)
                    .alpha(alpha),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = Format.tid(naa),
                    color = Color(0xFF8FA6D8),
                    fontSize = 68.sp,
                    fontWeight = FontWeight.Light,
                )
                // While dimmed, only the clock above is drawn, and everything below appears only
                // when the screen is awake.
                if (vaaken) {
                Spacer(Modifier.height(10.dp))
                // During the fall-asleep phase the screen shows a countdown and a skip button, and
                // pressing skip also counts as a touch.
                if (live.fase == Fase.INNSOVNING) {
                    Text(
                        text = stringResource(R.string.nattbord_innsovning),
                        color = Color(0xFF6B7CA8),
                        fontSize = 15.sp,
                    )
                    Text(
                        text = stringResource(R.string.hjem_maaling_starter, Format.mmss(live.innsovningIgjenSek)),
                        color = Color(0xFF556390),
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(22.dp))
                    OutlinedButton(
                        onClick = {
                            RecordingService.hoppOverInnsovning(context)
                            sisteBeroring = System.currentTimeMillis()
                        },
                    ) { Text("Hopp over") }
                } else if (!pauset && !mikrofonTapt) {
                    // A dot coloured by the current level, followed by the level name in lower
                    // case using the root locale.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            Modifier
                                .size(9.dp)
                                .clip(CircleShape)
                                .background(nivaaerMork.forNivaa(live.nivaa)),
                        )
                        Spacer(Modifier.size(7.dp))
                        Text(
                            text = stringResource(
                                R.string.hjem_tar_opp,
                                stringResource(Level.navnRes(live.nivaa)).lowercase(Locale.ROOT),
                            ),
                            color = Color(0xFF6B7CA8),
                            fontSize = 15.sp,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // The puff count is added only when it is above zero, with a leading space so
                    // it joins the snoring line.
                    val puffTekst = if (live.puffer > 0) " ${stringResource(R.string.nattbord_puff, live.puffer)}" else ""
                    Text(
                        text = stringResource(R.string.nattbord_snorket, Format.varighetKort(live.snorkeMs), live.episoder) + puffTekst,
                        color = Color(0xFF556390),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    // This branch covers both paused and microphone-lost, and the colour tells
                    // them apart.
                    Text(
                        text = if (pauset) {
                            stringResource(R.string.nattbord_pauset)
                        } else {
                            stringResource(R.string.nattbord_mikrofon_tapt)
                        },
                        color = if (pauset) Color(0xFF6B7CA8) else nivaaerMork.episk,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                    )
                    // Paused time so far is shown only once it is positive.
                    if (live.pausetMs > 0) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.hjem_pauset_hittil, Format.varighetKort(live.pausetMs)),
                            color = Color(0xFF556390),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                Spacer(Modifier.height(28.dp))
                Button(
                    onClick = avslutt,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF23305C),
                        contentColor = Color(0xFFAFC0E8),
                    ),
                ) { Text(stringResource(R.string.hjem_stopp), fontSize = 18.sp, fontWeight = FontWeight.SemiBold) }
                // The pause toggle is hidden during the fall-asleep phase, and toggling counts as
                // a touch.
                if (live.fase != Fase.INNSOVNING) {
                    Spacer(Modifier.height(6.dp))
                    OutlinedButton(onClick = {
                        vm.vekslePause()
                        sisteBeroring = System.currentTimeMillis()
                    }) { Text(if (pauset) stringResource(R.string.nattbord_fortsett) else stringResource(R.string.nattbord_pause)) }
                }
                Spacer(Modifier.height(6.dp))
                OutlinedButton(onClick = visApp) { Text(stringResource(R.string.nattbord_oende)) }
                Spacer(Modifier.height(16.dp))
                // The hint tells the user whether the screen will turn off or only dim, following
                // the same preference as the window flag.
                val ladetekst = if (slukk) stringResource(R.string.nattbord_slukker) else stringResource(R.string.nattbord_dempes)
                Text(ladetekst, color = Color(0xFF3C4770), fontSize = 11.sp, textAlign = TextAlign.Center)
                // The charging warning appears only when the screen is kept on and the device is
                // not charging.
                if (!slukk && !iLader) {
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = stringResource(R.string.nattbord_lader),
                        color = Color(0xFF7A6636),
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                }
            }
        }
    }
}

/**
 * Morgenvarselet: klokkeslett, hvor lenge målingen har gått, og knapper for å avslutte eller fortsette.
 */
@Composable
private fun MorgenInnhold(
    naa: Long,
    varighetMs: Long,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.morgen_tittel),
            color = Color(0xFFEAF0FF),
            fontSize = 26.sp,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = Format.tid(naa),
            color = Color(0xFF8FA6D8),
            fontSize = 72.sp,
            fontWeight = FontWeight.Light,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.morgen_maaler_fortsatt),
            color = Color(0xFFAFC0E8),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.morgen_varighet, Format.varighetKort(varighetMs)),
            color = Color(0xFF6B7CA8),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(34.dp))
        // The primary button is fixed at 240 × 62 dp in the theme's primary colour. The caller
        // uses it to acknowledge the wake-up and end the session.
        Button(
            onClick = onPrimary,
            modifier = Modifier.size(240.dp, 62.dp),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        ) { Text(stringResource(R.string.morgen_bekreft), fontSize = 17.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(10.dp))
        // The secondary button only reports back; the caller hides the notice and counts the press
        // as a touch.
        OutlinedButton(onClick = onSecondary) { Text(stringResource(R.string.morgen_mer_enn_snorkel)) }
    }
}

/**
 * Alarmvisningen: klokkeslett og en knapp som stopper alarmen.
 */
@Composable
private fun AlarmInnhold(naa: Long, onKvitter: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.opptak_notif_alarm_tittel),
            color = Color(0xFFEAF0FF),
            fontSize = 26.sp,
        )
        Spacer(Modifier.height(6.dp))
        // The clock is drawn in amber here, unlike the blue clock in the other views.
        Text(
            text = Format.tid(naa),
            color = Color(0xFFFFC65C),
            fontSize = 72.sp,
            fontWeight = FontWeight.Light,
        )
        Spacer(Modifier.height(36.dp))
        // Stopping the alarm is the only action offered on this view.
        Button(
            onClick = onKvitter,
            modifier = Modifier.size(220.dp, 62.dp),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = nivaaerMork.episk),
        ) { Text(stringResource(R.string.hjem_stopp), fontSize = 18.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(14.dp))
        Text(
            text = stringResource(R.string.nattbord_lagret),
            color = Color(0xFF8FA6D8),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}
