package no.quavovia.snorkelogg.ui.screens

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.abs
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Lydspiller
import no.quavovia.snorkelogg.audio.Puffspiller
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.*
import no.quavovia.snorkelogg.util.Format

// ---- Opptak ----

@Composable
fun OpptakInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val p = vm.prefs
    // Each value is read from prefs once, when the screen is first composed. Every change below
    // updates both this state and prefs.
    var folsomhet by remember { mutableFloatStateOf(p.folsomhet) }
    var autoStoppTime by remember { mutableIntStateOf(p.autoStoppTime) }
    var husketiltak by remember { mutableStateOf(p.husketiltak) }
    var sovestillingPaa by remember { mutableStateOf(p.sovestillingPaa) }
    val context = LocalContext.current

    Innstillingsside(stringResource(R.string.opptak_tittel), tilbake) {
        item {
            // Only -6, 0 and 6 are labelled, but nærmeste also lets the value land on -3 and 3.
            Rad3Punkt(
                stringResource(R.string.folsomhet_tittel),
                stringResource(R.string.folsomhet_forklaring),
                listOf(-6f to stringResource(R.string.folsomhet_venstre), 0f to stringResource(R.string.folsomhet_midt), 6f to stringResource(R.string.folsomhet_hoyre)),
                folsomhet,
                { v -> folsomhet = v; p.folsomhet = v },
                { v -> nærmeste(v) },
            )
        }
        // The stored value 0 is the "av" choice. Drags snap to 0, 6, 8 or 10, and a tie such as 7
        // goes to the earlier value, 6.
        item {
            Rad3Punkt(
                stringResource(R.string.autostopp_tittel),
                stringResource(R.string.autostopp_forklaring),
                listOf(0 to stringResource(R.string.autostopp_av), 6 to timer(6.0), 8 to timer(8.0), 10 to timer(10.0)),
                autoStoppTime,
                { autoStoppTime = it; p.autoStoppTime = it },
                { v -> nærmesteInt(v, listOf(0, 6, 8, 10)) },
            )
        }
        item {
            Innstillingsrad(
                stringResource(R.string.sovestilling_tittel),
                stringResource(R.string.sovestilling_forklaring),
                sovestillingPaa,
            ) {
                sovestillingPaa = it
                p.sovestillingPaa = it
                // Only turning this on starts Sovestilling. Turning it off just saves the flag.
                if (it) Sovestilling.starte(context)
            }
        }
        item {
            Innstillingsrad(
                stringResource(R.string.husketiltak_tittel),
                stringResource(R.string.husketiltak_forklaring),
                husketiltak,
            ) { husketiltak = it; p.husketiltak = it }
        }
        item { Tips(stringResource(R.string.opptak_tips)) }
    }
}

/**
 * Snaps to the nearest of five steps, including -3 and 3, which have no label. On a tie
 * minByOrNull keeps the first in the list, so 1.5 gives 0 and -1.5 gives -3. The list is never
 * empty, so the 0.0f fallback is never reached.
 */
private fun nærmeste(v: Float): Float =
    listOf(-6.0f, -3.0f, 0.0f, 3.0f, 6.0f).minByOrNull { abs(it - v) } ?: 0.0f
// ---- Nattbord ----

@Composable
fun NattbordInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    var modus by remember { mutableStateOf(p.nattbordsmodus) }
    var hold by remember { mutableStateOf(p.nattbordSlukk) }
    var klokke by remember { mutableStateOf(p.nattbordKlokke) }
    var dempEtter by remember { mutableIntStateOf(p.nattbordDempEtter) }
    var morgenVekking by remember { mutableStateOf(p.morgenVekking) }
    var overLaas by remember { mutableStateOf(p.morgenOverLaas) }
    var etterMin by remember { mutableIntStateOf(p.morgenEtterMin) }

    Innstillingsside(stringResource(R.string.nattb_tittel), tilbake) {
        item {
            Innstillingsrad(
                stringResource(R.string.nattb_rad_tittel),
                stringResource(R.string.nattb_rad_forklarende),
                modus,
            ) { modus = it; p.nattbordsmodus = it }
            // The sub-options appear only while the mode is on. Their stored values are kept while
            // hidden.
            if (modus) {
                Innstillingsrad(
                    stringResource(R.string.nattb_holdRad_tittel),
                    stringResource(R.string.nattb_holdRad_forklarende),
                    hold,
                ) { hold = it; p.nattbordSlukk = it }
                Innstillingsrad(
                    stringResource(R.string.nattb_klokkeRad_tittel),
                    stringResource(R.string.nattb_klokkeRad_forklarende),
                    klokke,
                ) { klokke = it; p.nattbordKlokke = it }
                if (!hold) {
                    // As with every SkyvRad here, onEndre only moves the local value while
                    // dragging, and onSluppet writes the pref once on release. This row shows only
                    // while hold is false, with a range of 0..60.
                    SkyvRad(
                        stringResource(R.string.nattb_dempRad_tittel), "", null,
                        dempEtter, 0, 60,
                        onEndre = { dempEtter = it },
                        onSluppet = { p.nattbordDempEtter = it },
                    ) { sek(it) }
                }
            }
        }
        item {
            Snitt(stringResource(R.string.nattb_snitt_tittel)) {
                Innstillingsrad(
                    stringResource(R.string.nattb_morgenRad_tittel),
                    stringResource(R.string.nattb_morgenRad_forklarende),
                    morgenVekking,
                ) { morgenVekking = it; p.morgenVekking = it }
                if (morgenVekking) {
                    Innstillingsrad(
                        stringResource(R.string.nattb_laasRad_tittel),
                        stringResource(R.string.nattb_laasRad_forklarende),
                        overLaas,
                    ) { overLaas = it; p.morgenOverLaas = it }
                    SkyvRad(
                        stringResource(R.string.nattb_etterRad_tittel),
                        stringResource(R.string.nattb_etterRad_forklarende), null,
                        etterMin, 0, 60,
                        onEndre = { etterMin = it },
                        onSluppet = { p.morgenEtterMin = it },
                        enhet = { min(it) },
                    )
                }
            }
        }
    }
}

// Verdien i valg som ligger nærmest v
private fun nærmesteInt(v: Int, valg: List<Int>): Int =
    valg.minByOrNull { abs(it - v) } ?: valg.first()

@Composable
private fun sek(n: Int): String = stringResource(R.string.enhet_sek_n, n)

@Composable
private fun min(n: Int): String = stringResource(R.string.enhet_min_n, n)

/**
 * Drops a trailing ",0" or ".0", so whole hours read without a decimal under either separator.
 * "6,0" becomes "6", while "7,5" is kept.
 */
@Composable
private fun timer(t: Double): String =
    stringResource(R.string.enhet_time_n, Format.enDesimal(t).removeSuffix(",0").removeSuffix(".0"))
// ---- Puff ----

@Composable
fun PuffInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    val context = LocalContext.current
    val spiller = remember { Puffspiller() }

    var aktiv by remember { mutableStateOf(p.puffPaa) }
    var kunPaaRygg by remember { mutableStateOf(p.puffKunPaaRygg) }
    // maate: 0 = vibrasjon, 1 = lyd, 2 = begge
    var maate by remember {
        // Two stored flags become one choice. Both on gives 2. Sound off gives 0, even when
        // vibration is also off. Sound on with vibration off gives 1.
        mutableIntStateOf(
            when {
                p.puffVibrasjon && p.puffLyd -> 2
                !p.puffLyd -> 0
                else -> 1
            }
        )
    }
    var stil by remember { mutableIntStateOf(p.puffStyrke) }
    var nivaa by remember { mutableIntStateOf(p.puffNivaa) }
    var etterSek by remember { mutableIntStateOf(p.puffEtterSek) }
    var pauseMin by remember { mutableIntStateOf(p.puffPauseMin) }

    // This reverses the mapping above and writes both flags on every choice, so after any choice
    // at least one flag is on. For example, 2 sets vibration and sound to true, and 1 sets
    // vibration false and sound true.
    fun lagreMaate(m: Int) {
        maate = m
        p.puffVibrasjon = (m == 0 || m == 2)
        p.puffLyd = (m == 1 || m == 2)
    }

    Innstillingsside(stringResource(R.string.puff_tittel), tilbake) {
        item {
            Innstillingsrad(
                stringResource(R.string.puff_paaRad_tittel),
                stringResource(R.string.puff_paaRad_forklarende),
                aktiv,
            ) { aktiv = it; p.puffPaa = it }
            Innstillingsrad(
                stringResource(R.string.puff_kunRyggRad_tittel),
                stringResource(R.string.puff_kunRyggRad_forklarende),
                kunPaaRygg,
            ) { kunPaaRygg = it; p.puffKunPaaRygg = it }
        }
        // Everything below is hidden while puff is off, and the stored settings stay.
        if (aktiv) {
            item {
                Seksjonsoverskrift(stringResource(R.string.puff_hvordanPuffe))
                // maate indexes this list, so it must stay in 0..2.
                Underside("Puffmåte", innholdFornavn = listOf("Vibrasjon","Lyd","Vibrasjon og lyd")[maate]) {
                    Ettvalg(listOf(
                        0 to "Ren vibrasjon\nBruker bare telefonens motor. Best hvis du ønsker høyest mulig diskresjon.",
                        1 to "Normal lyd\nBruker høytaleren med lyden fra Stil-menyen under, som styrkes hvis telefonen er skrudd lavt. Da kan du også velge å demme opp mot rundetappen hoste blir vekketonen en hovedpinefremkaller.",
                        2 to "Lyd og vibrasjon\nStyrkt kun lyd, uten vibrasjon, kan nok diskret puff ende med du får støy på loggen sett med aksonet nederst i høyre hjørne. Vibrasjon er et alternativ, men det vanligste er nok å bruke begge samtidig.",
                    ), valgt = maate, onValgt = ::lagreMaate)
                }
                // stil indexes this list directly, so the order must stay 0 = Dørbank, 1 = Bips, 2
                // = Blippboks, matching the keys below. A stored value outside 0..2 throws. The
                // row is hidden when only vibration is chosen.
                Underside("Stil lyd", innholdFornavn = listOf("Dørbank","Bips","Blippboks")[stil], synligHvis = maate != 0) {
                    // Picking a style saves it and plays it at once as a preview.
                    Ettvalg(listOf(
                        1 to "Bips\nEn rolig vekkerstil som du kanskje husker fra gammel kalkulator.",
                        2 to "Blippboks\nmin mening en rettferdig straff for næringsbrev, genfalne fax, gamle sofaer og (den verste) tannakston.",
                        0 to "Dørbank\nEn trivelig og nesten respektfullt banking, som du kanskje trodde var en del av jobben når postmannen spiller tuba selv de dagene ingenting skulle komme og du satt og ventet (håper hundene er stuemarkert).",
                    ), valgt = stil) { stil = it; p.puffStyrke = it; spiller.spill(it) }
                }
                // This button plays only the sound, whatever method is chosen. The button below
                // follows the chosen method.
                androidx.compose.material3.OutlinedButton(
                    onClick = { spiller.spill(stil) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                ) { Text(stringResource(R.string.puff_prove)) }
                androidx.compose.material3.OutlinedButton(
                    onClick = {
                        testPuff(context, spiller, stil, maate)
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                ) { Text(stringResource(R.string.puff_provePuff)) }
            }
            item {
                SkyvRad(
                    stringResource(R.string.puff_nivaaRad_tittel),
                    stringResource(R.string.puff_nivaaRad_forklarende),
                    listOf("Lavt","Middels lavt","Middels","Litt høyere enn middels","Høyt"),
                    nivaa, 1, 5, onEndre = { nivaa = it }, onSluppet = { p.puffNivaa = it },
                )
                SkyvRad(
                    stringResource(R.string.puff_etterRad_tittel),
                    stringResource(R.string.puff_etterRad_forklarende), null,
                    etterSek, 5, 60, onEndre = { etterSek = it }, onSluppet = { p.puffEtterSek = it },
                ) { sek(it) }
                Seksjonsoverskrift(stringResource(R.string.puff_hvordanPause))
                SkyvRad(
                    stringResource(R.string.puff_pauseRad_tittel),
                    stringResource(R.string.puff_pauseRad_forklarende),
                    listOf("Ingen","Kort","Lang"), pauseMin, 0, 30,
                    onEndre = { pauseMin = it }, onSluppet = { p.puffPauseMin = it }, enhet = { min(it) },
                )
            }
            item { Tips(stringResource(R.string.puff_tips)) }
        }
    }
}

private fun testPuff(context: android.content.Context, spiller: Puffspiller, stil: Int, maate: Int) {
    if (maate == 0 || maate == 2) {
        // Any failure getting or running the vibrator is swallowed here, such as a null service
        // failing the cast or a missing vibrate permission. The sound step below still runs for
        // choice 2.
        try {
            // VibratorManager exists only from API 31 (S). Older versions get the Vibrator from
            // the deprecated service.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            // Style picks the duration in milliseconds and the amplitude. createOneShot needs an
            // amplitude in 1..255, and 255 is the maximum. Style 0 and any unknown value get the
            // longest, strongest pulse: 900 ms at 255.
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
    // Sound plays for choices 1 and 2, after any vibration has been started.
    if (maate == 1 || maate == 2) spiller.spill(stil)
}
// ---- Lyd ----

@Composable
fun LydInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    val live by model.live.collectAsStateWithLifecycle()
    var lyd by remember { mutableStateOf(p.innsovningLyd) }
    var minutter by remember { mutableIntStateOf(p.innsovningMinutter) }
    var nivaa by remember { mutableFloatStateOf(p.innsovningVolum) }
    // testlyd som spilles nå; stoppes når siden forlates
    var prøver by remember { mutableStateOf(false) }
    val spiller = remember { Lydspiller() }
    // Stops any test sound when this screen leaves composition, so it does not keep playing after
    // navigating away.
    DisposableEffect(Unit) { onDispose { spiller.stopp() } }

    fun stopp() {
        spiller.stopp()
        prøver = false
    }

    // While the logger is running, the description changes and the note below is hidden.
    val testerSovevarig = !live.kjorer
    // Stopper testlyd med en gang loggeren starter om du spilte samtidig
    if (live.kjorer && prøver) stopp()

    Innstillingsside(stringResource(R.string.lyd_tittel), tilbake) {
        item {
            Rad(
                stringResource(R.string.lyd_lydRadFornavn),
                if (testerSovevarig) stringResource(R.string.lyd_lydRadForklarende) else stringResource(R.string.lyd_lydRadForklarende_soverlogging),
            ) {
                  // Toggles the test. It either starts the chosen sound at the current volume or
                  // stops it, and the label follows prøver.
                  OutlinedButton(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    onClick = { prøver = !prøver; if (prøver) spiller.spillSolist(lyd, nivaa) else spiller.stopp() },
                ) {
                      Text(stringResource(if (prøver) R.string.lyd_stopp else R.string.lyd_prove))
                  }
                if (testerSovevarig) {
                    Ord(
                        "Spillelyden lagres også i utklipp.",
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
                  // Choosing a new sound stops a running test first, so the test never plays a
                  // sound other than the selected one.
                  OrdBrytene(
                      lyd,
                      listOf(
                          "av" to stringResource(R.string.lyd_lydValg_av),
                          "hvit" to stringResource(R.string.lyd_lydValg_hvit),
                          "rosa" to stringResource(R.string.lyd_lydValg_rosa),
                          "brun" to stringResource(R.string.lyd_lydValg_brun),
                      ),
                      { lyd = it; stopp(); p.innsovningLyd = it },
                  )
            }
        }
        // "av" hides the volume and duration rows, and their stored values are left as they are.
        if (lyd != "av") {
            item {
                Rad(
                    stringResource(R.string.lyd_volumFornavn),
                    stringResource(R.string.lyd_volumForklarende),
                ) {
                    // The range is -40..12 in steps of 2, which gives 27 positions. The value is
                    // saved from the state on release, not on each drag step.
                    Skyveknapp(nivaa, -40f, 12f,
                        { nivaa = it },
                        { p.innsovningVolum = nivaa },
                        steg = 2f, beskrivelseAv = { "" })
                }
                SkyvRad(
                    stringResource(R.string.lyd_tidKjorerFornavn),
                    stringResource(R.string.lyd_tidKjorerForklarende),
                    listOf("Stopper ikke","20","30","45","60","90","120"),
                    minutter, 0, 120, onEndre = { minutter = it },
                    onSluppet = { p.innsovningMinutter = it },
                    enhet = { min(it) },
                )
            }
        }
    }
}
// ---- Alarm ----

@Composable
fun AlarmInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val p = vm.prefs
    var alarmPaa by remember { mutableStateOf(p.alarmPaa) }
    var minutter by remember { mutableIntStateOf(p.alarmMinutt) }
    var vindu by remember { mutableIntStateOf(p.alarmVinduMin) }
    var vibrasjon by remember { mutableStateOf(p.alarmVibrasjon) }

    Innstillingsside(stringResource(R.string.alarm_tittel), tilbake) {
        item {
            Innstillingsrad(
                stringResource(R.string.alarm_rad_tittel),
                stringResource(R.string.alarm_rad_forklarende),
                alarmPaa,
            ) {
                alarmPaa = it
                p.alarmPaa = it
            }
        }
        if (alarmPaa) {
            item {
                SkyvRad(
                    stringResource(R.string.alarm_mengde),
                    stringResource(R.string.alarm_mengdeForklarende),
                    listOf("Bare overflate","30","1 time","1 ½ time","Tilpasset"),
                    minutter, 0, 120,
                    onEndre = { minutter = it },
                    onSluppet = { p.alarmMinutt = it },
                    enhet = { min(it) },
                )
                // The range is 0..720 minutes, so at most twelve hours.
                SkyvRad(
                    stringResource(R.string.alarm_vinduRad_tittel),
                    stringResource(R.string.alarm_vinduRad_forklarende),
                    listOf("Night watch","1 t","4 t","8 t","12 t"),
                    vindu, 0, 720,
                    onEndre = { vindu = it },
                    onSluppet = { p.alarmVinduMin = it },
                    enhet = { min(it) },
                )
            }
            item {
                Innstillingsrad(
                    stringResource(R.string.alarm_vibrasjon_tittel),
                    stringResource(R.string.alarm_vibrasjon_forklarende),
                    vibrasjon,
                ) {
                    vibrasjon = it
                    p.alarmVibrasjon = it
                }
            }
        }
    }
}
// ---- Klipp ----

@Composable
fun KlippInnstillinger(model: HovedViewModel, tilbake: () -> Unit) {
    val p = model.prefs
    var paa by remember { mutableStateOf(p.lagreKlipp) }
    var maks by remember { mutableIntStateOf(p.maksKlippPerNatt) }
    var sekunder by remember { mutableIntStateOf(p.klippSekunder) }
    var dager by remember { mutableIntStateOf(p.klippOppbevaringDager) }

    // Plass brukt av lagrede klipp
    var brukt by remember { mutableLongStateOf(model.klippStorrelse()) }

    Innstillingsside(stringResource(R.string.klipp_tittel), tilbake) {
        item {
            Innstillingsrad(
                stringResource(R.string.klipp_rad_tittel),
                stringResource(R.string.klipp_rad_forklarende),
                paa,
            ) { paa = it; p.lagreKlipp = it }
        }
        if (paa) {
            item {
                SkyvRad(
                    stringResource(R.string.klipp_antall),
                    stringResource(R.string.klipp_antallForklarende),
                    listOf("0","1","2","3","5","inntil 10"),
                    maks, 0, 21,
                    onEndre = { maks = it },
                    onSluppet = { p.maksKlippPerNatt = it },
                )
                SkyvRad(
                    stringResource(R.string.klipp_lengde), "", null,
                    sekunder, 10, 120,
                    onEndre = { sekunder = it }, onSluppet = { p.klippSekunder = it }, enhet = { sek(it) },
                )
                // 9999 is the slider maximum, and the unit text below shows it as "Uendelig"
                // rather than as a number of days.
                SkyvRad(
                    stringResource(R.string.klipp_oppbevaring),
                    stringResource(R.string.klipp_oppbevaringForklarende),
                    listOf("Av","3","7 dgr","30","Mye!","Uendelig"),
                    dager, 0, 9999,
                    onEndre = { dager = it },
                    onSluppet = { p.klippOppbevaringDager = it },
                    enhet = { if (it == 9999) "Uendelig" else stringResource(R.string.enhet_dager_n, it) },
                )
            }
        }
        item {
            Rad(
                stringResource(R.string.klipp_plass_tittel),
                stringResource(R.string.klipp_plass_forklarende, Format.storrelse(brukt)),
            ) {
                // This state is remembered inside the row. The dialog shows only after the button
                // is pressed and closes on either choice.
                var bekreftSlett by remember { mutableStateOf(false) }
                TextButton(modifier = Modifier.fillMaxWidth(), onClick = { bekreftSlett = true }) {
                    Text(stringResource(R.string.klipp_plass_slettKlipp))
                }
                if (bekreftSlett) {
                    // The size is read again after deleting. Otherwise brukt is only computed
                    // once, when the screen is first composed.
                    AvbrytErDuSikker(
                        tittel = stringResource(R.string.klipp_slett_erDuSikker_tittel),
                        melding = "\n" + stringResource(R.string.klipp_slett_erDuSikker_forklarende),
                        fortsett = bekreftSlett,
                        onFortsett = {
                            model.slettAlleKlipp()
                            bekreftSlett = false
                            brukt = model.klippStorrelse()
                        },
                        onAvbryt = { bekreftSlett = false },
                    )
                }
            }
        }
    }
}
// ---- Påminnelse ----

@Composable
fun PaaminnelseInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    val p = vm.prefs
    val context = LocalContext.current
    var paa by remember { mutableStateOf(p.paaminnelsePaa) }
    var minutter by remember { mutableIntStateOf(p.paaminnelseMinutt) }
    var ladRad by remember { mutableStateOf(p.ladPaaminnelse) }

    Innstillingsside(stringResource(R.string.paam_tittel), tilbake) {
        item {
            Innstillingsrad(
                stringResource(R.string.paam_rad_tittel),
                stringResource(R.string.paam_rad_forklarende),
                paa,
            ) {
                paa = it
                p.paaminnelsePaa = it
                // Turning this on schedules the reminder from the stored time, and turning it off
                // cancels it.
                if (it) {
                    Paaminnelse.autoPlanleggeHvisAktiv(context)
                } else {
                    Paaminnelse.avbruddAlarmet(context)
                }
            }
            if (paa) {
                // The value is minutes from midnight of the evening's day. 1320 is 22 × 60
                // (22:00), and 1740 is 29 × 60, five hours past the next midnight. Rescheduling
                // happens only on release, not on every drag step.
                SkyvRad(
                    stringResource(R.string.paam_tid),
                    stringResource(R.string.paam_tidForklarende),
                    listOf("22:00","23:00","00:00","01:00","02:00","03:00"),
                    minutter, 1320, 1740,
                    onEndre = { minutter = it },
                    onSluppet = {
                        p.paaminnelseMinutt = it
                        Paaminnelse.autoPlanleggeHvisAktiv(context)
                    },
                    enhet = { Format.klokke(it) },
                )
            }
        }
        if (paa) {
            item {
                Innstillingsrad(
                    stringResource(R.string.paam_lad_tittel),
                    stringResource(R.string.paam_lad_forklarende),
                    ladRad,
                ) {
                    ladRad = it
                    p.ladPaaminnelse = it
                    // Turning this on reschedules, so the charge reminder is included. Turning it
                    // off only saves the flag.
                    if (it) Paaminnelse.autoPlanleggeHvisAktiv(context)
                }
            }
        }
    }
}
