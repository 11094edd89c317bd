/*
 * Builds the app's settings pages as composables. Each page reads its current values from the view
 * model's prefs into remembered Compose state and hands that state, together with prefs, to item
 * composables inside Innstillingsside. Helpers such as lagreMaate write choices back to prefs, so
 * prefs holds the saved value and the state holder drives what is on screen. Other helpers snap
 * values to fixed choices, format unit labels, and play a test puff as a vibration, a sound or
 * both.
 */
package no.quavovia.snorkelogg.ui.screens

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.abs
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Lydspiller
import no.quavovia.snorkelogg.audio.Puffspiller
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Innstillingsside
import no.quavovia.snorkelogg.util.Format

// ---- Opptak ----

@Composable
fun OpptakInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val p = vm.prefs
    // remember has no key, so each state is seeded from prefs only on first composition and keeps
    // its own value after that; the items are what carry changes between state and prefs.
    val folsomhet = remember { mutableFloatStateOf(p.folsomhet) }
    val autoStoppTime = remember { mutableIntStateOf(p.autoStoppTime) }
    val husketiltak = remember { mutableStateOf(p.husketiltak) }
    val sovestillingPaa = remember { mutableStateOf(p.sovestillingPaa) }
    val context = LocalContext.current

    // Each item runs its section in the list scope, and the sections appear in the order the items
    // are added.
    Innstillingsside(stringResource(R.string.opptak_tittel), tilbake) {
        item { with(OpptakFolsomhetElement(folsomhet, p)) { invoke() } }
        item { with(OpptakSluttItem(p, autoStoppTime)) { invoke() } }
        item { with(OpptakStillingItem(context, p, sovestillingPaa)) { invoke() } }
        item { with(OpptakHuskItem(p, husketiltak)) { invoke() } }
    }
}

/**
 * Snaps v to the nearest of five fixed steps, for example 4.4 becomes 3 (distance 1.4 against
 * 1.6). On a tie minByOrNull keeps the first, so 1.5 becomes 0, not 3. The list is never empty, so
 * the 0 fallback is never used.
 */
internal fun nærmeste(v: Float): Float =
    listOf(-6.0f, -3.0f, 0.0f, 3.0f, 6.0f).minByOrNull { abs(it - v) } ?: 0.0f
// ---- Nattbord ----

@Composable
fun NattbordInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    // These are the same remember-once snapshots of prefs as on the other pages; the morning
    // fields are passed only to the morning element.
    val modus = remember { mutableStateOf(p.nattbordsmodus) }
    val hold = remember { mutableStateOf(p.nattbordSlukk) }
    val klokke = remember { mutableStateOf(p.nattbordKlokke) }
    val dempEtter = remember { mutableIntStateOf(p.nattbordDempEtter) }
    val morgenVekking = remember { mutableStateOf(p.morgenVekking) }
    val overLaas = remember { mutableStateOf(p.morgenOverLaas) }
    val etterMin = remember { mutableIntStateOf(p.morgenEtterMin) }

    Innstillingsside(stringResource(R.string.nattb_tittel), tilbake) {
        item { NattbordInnstillingerItem(p, modus, hold, klokke, dempEtter) }
        item { with(NattbordMorgenElement(p, morgenVekking, overLaas, etterMin)) { invoke() } }
    }
}

// Verdien i valg som ligger nærmest v
internal fun nærmesteInt(v: Int, valg: List<Int>): Int =
    valg.minByOrNull { abs(it - v) } ?: valg.first()

/**
 * Fills the seconds unit string resource with n, so it must be called from composition.
 */
@Composable
internal fun sek(n: Int): String = stringResource(R.string.enhet_sek_n, n)

@Composable
internal fun min(n: Int): String = stringResource(R.string.enhet_min_n, n)

/**
 * A trailing ",0" or ".0" is removed from the one-decimal text, so whole hours show without a
 * decimal while other values keep theirs, for example 2.0 shows as 2 and 1.5 keeps its decimal.
 */
@Composable
internal fun timer(t: Double): String =
    stringResource(R.string.enhet_time_n, Format.enDesimal(t).removeSuffix(",0").removeSuffix(".0"))
// ---- Puff ----

@Composable
fun PuffInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    val context = LocalContext.current
    // One player is kept across recompositions so test puffs reuse it rather than creating a new
    // one each frame.
    val spiller = remember { Puffspiller() }

    val aktiv = remember { mutableStateOf(p.puffPaa) }
    val kunPaaRygg = remember { mutableStateOf(p.puffKunPaaRygg) }
    // maate: 0 = vibrasjon, 1 = lyd, 2 = begge
    val maate = remember {
        mutableIntStateOf(
            when {
                // Both flags on gives 2. Sound off gives 0 whether or not vibration is on, so both
                // flags off also shows as vibration. Sound on with vibration off gives 1.
                p.puffVibrasjon && p.puffLyd -> 2
                !p.puffLyd -> 0
                else -> 1
            }
        )
    }
    val stil = remember { mutableIntStateOf(p.puffStyrke) }
    val nivaa = remember { mutableIntStateOf(p.puffNivaa) }
    val etterSek = remember { mutableIntStateOf(p.puffEtterSek) }
    val pauseMin = remember { mutableIntStateOf(p.puffPauseMin) }

    Innstillingsside(stringResource(R.string.puff_tittel), tilbake) {
        item { with(PuffHvaSeksjon(p, aktiv, kunPaaRygg)) { Content() } }
        // The mode and timing sections are added only while the feature is on; toggling aktiv
        // recomposes the list and adds or removes them.
        if (aktiv.value) {
            item { PuffPuffenSeksjon(p, maate, stil, context, spiller) }
            item { PuffNaarSeksjon(p, nivaa, etterSek, pauseMin) }
        }
    }
}

/**
 * This reverses the mapping in PuffInnstillinger and writes both flags on every choice, so after
 * any choice at least one flag is on. For example, 2 sets vibration and sound to true, and 1 sets
 * vibration false and sound true.
 */
internal fun lagreMaate(p: Prefs, maate: MutableIntState, m: Int) {
    maate.intValue = m
    p.puffVibrasjon = (m == 0 || m == 2)
    p.puffLyd = (m == 1 || m == 2)
}

/**
 * Mode 0 or 2 vibrates and mode 1 or 2 plays sound, so mode 2 does both, with the vibration
 * started first.
 */
internal fun testPuff(context: android.content.Context, spiller: Puffspiller, stil: Int, maate: Int) {
    if (maate == 0 || maate == 2) {
        try {
            // From API 31 the default vibrator comes from VibratorManager, and older versions use
            // the deprecated VIBRATOR_SERVICE.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            // Stil picks the length and amplitude: 1 gives 350 ms at 70, 2 gives 600 ms at 150,
            // and any other value gives 900 ms at 255, the highest amplitude createOneShot
            // accepts.
            val (ms, amp) = when (stil) {
                1 -> 350L to 70
                2 -> 600L to 150
                else -> 900L to 255
            }
            vibrator?.vibrate(VibrationEffect.createOneShot(ms, amp))
        } catch (_: Exception) {
            // Feil fra vibratoren ignoreres
        }
    }
    // Sound does not depend on the vibrator block, so it still plays if vibration threw.
    if (maate == 1 || maate == 2) spiller.spill(stil)
}
// ---- Lyd ----

@Composable
fun LydInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    // Collected with lifecycle awareness, so the page recomposes when the logger starts or stops
    // and the test checks below see the current state.
    val live by model.live.collectAsStateWithLifecycle()
    val lyd = remember { mutableStateOf(p.innsovningLyd) }
    val minutter = remember { mutableIntStateOf(p.innsovningMinutter) }
    val nivaa = remember { mutableFloatStateOf(p.innsovningVolum) }
    // testlyd som spilles nå; stoppes når siden forlates
    val prøver = remember { mutableStateOf(false) }
    val spiller = remember { Lydspiller() }
    // Keyed on Unit, so the effect is set up once for as long as the page stays in composition.
    DisposableEffect(Unit) { LydspillerDisposable(spiller) }

    // While the logger is running, the test is off and its help text says why.
    val kanLytte = !live.kjorer
    // Stopper testlyd med en gang loggeren starter om du spilte samtidig
    if (live.kjorer && prøver.value) stoppLyd(spiller, prøver)

    Innstillingsside(stringResource(R.string.lyd_tittel), tilbake) {
        item { LydInnstillingerItem(spiller, p, kanLytte, lyd, prøver, nivaa)(this) }
        // The duration and volume section is added only when a sound other than "av" is chosen.
        if (lyd.value != "av") {
            item { LydInnstillingerItem(p, minutter, nivaa) }
        }
    }
}

/** Stopper testlyden og setter knappen tilbake til avspilling. */
internal fun stoppLyd(lydspiller: Lydspiller, prøver: MutableState<Boolean>) {
    // The player is stopped first so the button never shows as idle while sound is still playing.
    lydspiller.stopp()
    prøver.value = false
}
// ---- Alarm ----

@Composable
fun AlarmInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val p = vm.prefs
    val alarmPaa = remember { mutableStateOf(p.alarmPaa) }
    val minutter = remember { mutableIntStateOf(p.alarmMinutt) }
    val vindu = remember { mutableIntStateOf(p.alarmVinduMin) }
    val vibrasjon = remember { mutableStateOf(p.alarmVibrasjon) }

    Innstillingsside(stringResource(R.string.alarm_tittel), tilbake) {
        item { AlarmSeksjonItem(p, alarmPaa)(this) }
        // Time, window and vibration are added only while the alarm is on; their state is kept
        // when it is off, so turning it back on shows the same values.
        if (alarmPaa.value) {
            item { AlarmTidspunktItem(p, minutter, vindu)(this) }
            item { AlarmVibrasjonItem(p, vibrasjon)(this) }
        }
    }
}
// ---- Klipp ----

@Composable
fun KlippInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    val paa = remember { mutableStateOf(p.lagreKlipp) }
    val maks = remember { mutableIntStateOf(p.maksKlippPerNatt) }
    val sekunder = remember { mutableIntStateOf(p.klippSekunder) }
    // The retention days, like the other clip values, are passed only to the scope item, which is
    // shown only while saving is on.
    val dager = remember { mutableIntStateOf(p.klippOppbevaringDager) }

    // Plass brukt av lagrede klipp
    val brukt = remember { mutableLongStateOf(model.klippStorrelse()) }

    Innstillingsside(stringResource(R.string.klipp_tittel), tilbake) {
        item { KlippLagreItem(p, paa) }
        if (paa.value) {
            item { KlippOmfangItem(p, maks, sekunder, dager) }
        }
        // The storage item is added whether or not saving is on, so space used by clips already
        // stored stays visible after saving is turned off.
        item { KlippInnstillingerItem(brukt, model)(this) }
    }
}
// ---- Påminnelse ----

@Composable
fun PaaminnelseInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val p = vm.prefs
    val context = LocalContext.current
    val paa = remember { mutableStateOf(p.paaminnelsePaa) }
    val minutter = remember { mutableIntStateOf(p.paaminnelseMinutt) }
    val ladRad = remember { mutableStateOf(p.ladPaaminnelse) }

    Innstillingsside(stringResource(R.string.paam_tittel), tilbake) {
        // Both sections get the same minutter state, so a time changed in one shows at once in the
        // other.
        item { with(PaaminnelseLeggetidSeksjon(p, context, paa, minutter)) { Content() } }
        item { with(PaaminnelseLadingSeksjon(p, context, ladRad, minutter)) { Content() } }
    }
}
