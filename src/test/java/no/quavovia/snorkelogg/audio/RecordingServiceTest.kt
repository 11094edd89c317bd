/*
 * Runs RecordingService end to end under Robolectric, with the stub Mikrofon fed synthetic PCM:
 * Gaussian room noise and 110 Hz snores with overtones. Each test queues audio and calls a static
 * RecordingService helper. send() then hands the started intent to one shared ServiceController,
 * and vent() polls OpptaksStatus.tilstand until the service reaches the awaited state. Assertions
 * read the live state and the rows the service wrote to SnorkeDatabase. The Alarmlyd shadow
 * captures what the alarm writes to AudioTrack.
 */
package no.quavovia.snorkelogg.audio

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioTrack
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import java.time.LocalTime
import java.util.Random
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.stubs.Mikrofon
import no.quavovia.snorkelogg.util.Morgen
import no.quavovia.snorkelogg.util.Oppvaakning
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Snorketid
import no.quavovia.snorkelogg.util.Sovestilling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock

@RunWith(AndroidJUnit4::class)
class RecordingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(app)
    private val db = SnorkeDatabase.hent(app)
    private val rnd = Random(7)
    /**
     * Later commands reach the same RecordingService through withIntent. Setting this to null
     * makes the next send() build and create a fresh service.
     */
    private var tjeneste: ServiceController<RecordingService>? = null
    /**
     * The startId for each startCommand, counting up across the test.
     */
    private var nr = 0
    /**
     * A getter, so every read after vent sees the newest OpptaksStatus value.
     */
    private val live get() = OpptaksStatus.tilstand.value

    @Before fun opp() {
        // SnorkeApp fullfører uferdige netter ved oppstart; natta skal ikke starte før det er gjort.
        vent { prefs.snorketidOmregnet }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Mikrofon.koble()
    }

    @After fun ned() = glemDatabase(app)

    /** Gir tjenesten intentet som RecordingService.start/stopp/pause/… nettopp sendte. */
    private fun send() {
        // Takes the intent the static helper just started, so each helper call must be followed by
        // exactly one send() to keep intents and commands in step.
        val intent = shadowOf(app).nextStartedService
        // The first command builds and creates the service with its intent; later ones reuse that
        // controller.
        val t = tjeneste ?: Robolectric.buildService(RecordingService::class.java, intent).create().also { tjeneste = it }
        t.withIntent(intent).startCommand(0, ++nr)
    }

    /**
     * Polls the predicate every 10 ms and fails the test once 20 s of wall time pass. State
     * changes arrive asynchronously, which is why every step waits.
     */
    private fun vent(pred: () -> Boolean) {
        val slutt = System.currentTimeMillis() + 20_000
        while (!pred()) { assertTrue(System.currentTimeMillis() < slutt); Thread.sleep(10) }
    }

    /**
     * A night id above 0 means the service has inserted its Night row.
     */
    private fun start() { RecordingService.start(app); send(); vent { live.nightId > 0 } }
    private fun stopp() { RecordingService.stopp(app); send(); vent { !live.kjorer } }

    /**
     * Room noise: sek · RATE Gaussian samples with standard deviation 40.
     */
    private fun stoy(sek: Double) = ShortArray((sek * RecordingService.RATE).toInt()) { (rnd.nextGaussian() * 40).toInt().toShort() }

    /** Et dypt snork på 110 Hz med overtoner. */
    private fun snork(sek: Double, amp: Double) = ShortArray((sek * RecordingService.RATE).toInt()) { i ->
        val t = 2 * PI * 110 * i / RecordingService.RATE
        (amp * (sin(t) + 0.5 * sin(2 * t) + 0.25 * sin(3 * t)) + rnd.nextGaussian() * 40).toInt().toShort()
    }

    /**
     * Tre minutter: stille rom (~32 dB), fra 20 s femten snork (~54 dB) hvert fjerde sekund,
     * så 22,5 s stillhet og et gisp (~74 dB) ved 100 s, så stille ut.
     */
    private fun natt() {
        // Timeline: noise from 0 to 20 s. Then 15 snores of 1.5 s every 4 s, the last ending at
        // 77.5 s, followed by 22.5 s of noise. The gasp follows at 100–101.5 s with ten times the
        // snore amplitude, then noise to 180 s.
        Mikrofon.gi(stoy(20.0))
        repeat(15) { Mikrofon.gi(snork(1.5, 600.0)); Mikrofon.gi(stoy(2.5)) }
        Mikrofon.gi(stoy(20.0))
        Mikrofon.gi(snork(1.5, 6_000.0))
        Mikrofon.gi(stoy(78.5))
    }

    /** En natt gjennom tjenesten: prøver, episoder ved snorkene, pausen før gispet, klipp, puff og fordeling. */
    @Test fun nattenBlirFerdigRegnet() = runBlocking {
        prefs.puffPaa = true
        prefs.puffEtterSek = 5
        prefs.maksKlippPerNatt = 3
        natt()
        start()
        val id = live.nightId
        // Waits until the stub has handed out all queued audio, so the whole three minutes are
        // processed before puffs are counted.
        Mikrofon.ventTilLest()
        // Puff etter 5 s snorking, så ikke igjen før det har gått tre minutter.
        assertEquals(1, live.puffer)
        stopp()

        val n = db.nightDao().byId(id)!!
        val prover = db.sampleDao().forNatt(id)
        // 180 s of audio in 10 s buckets gives 18 samples at 0, 10, …, 170.
        assertEquals((0 until 18).map { it * 10 }, prover.map { it.tSec })
        assertTrue(n.finished)
        assertEquals(180_000L, n.durationMs)
        val f = Snorketid.fordeling(prover, 10)
        // Snorkene fra 20 til 78 s fyller seks bøtter; gispet står alene og teller som stille.
        assertEquals(listOf(120_000L, 0L, 60_000L, 0L), listOf(n.quietMs, n.lightMs, n.loudMs, n.epicMs))
        // The stored bucket totals must equal Snorketid.fordeling recomputed from the stored
        // samples. The score must equal ScoreCalc over the measured time.
        assertEquals(listOf(f.stilleMs, f.lettMs, f.hoyMs, f.episkMs), listOf(n.quietMs, n.lightMs, n.loudMs, n.epicMs))
        assertEquals(ScoreCalc.score(f.lettMs, f.hoyMs, f.episkMs, n.maaltMs), n.snoreScore, 1e-9)

        val ep = db.episodeDao().topp(id, 100).sortedBy { it.startSec }
        // Expected starts are 20, 24, …, 76 for the snores and 100 for the gasp, each within one
        // second.
        val ventet = (0 until 15).map { 20 + 4 * it } + 100
        assertEquals(16, ep.size)
        ep.zip(ventet).forEach { (e, sek) -> assertTrue("${e.startSec} ≠ $sek", abs(e.startSec - sek) <= 1) }
        assertEquals(List(15) { Level.LOUD } + Level.EPIC, ep.map { it.level })
        // Sixteen episodes, one breathing pause before the gasp, and one alert matching the single
        // puff.
        assertEquals(listOf(16, 1, 1), listOf(n.episodeCount, n.pauseCount, n.alertCount))
        val pause = db.pauseDao().forNatt(id).single()
        // The pause runs from the last snore's end near 77.5 s to the gasp at 100 s, about 22.5 s,
        // hence the one-second windows on both values.
        assertTrue(pause.startSec in 76..78 && pause.varighetSek in 21..23)

        // Bare de tre sterkeste beholder klipp, gispet først; de andre filene er slettet.
        val klipp = db.episodeDao().klippForNatt(id)
        assertEquals(3, klipp.size)
        assertTrue(klipp.any { it.level == Level.EPIC })
        // The clip folder must hold exactly the file names still referenced, so the clips pruned
        // beyond the three were removed from disk.
        assertEquals(klipp.map { it.clipFile }.toSet(), Klippmappe.mappe(app).list()!!.toSet())
    }

    /** Pausen flytter resten av natta på tidslinja og står i pausetMs; med puff av blir det ingen puff. */
    @Test fun pauseOgFortsett() = runBlocking {
        natt()
        start()
        val id = live.nightId
        Mikrofon.ventTilLest()
        // Pause and resume each need their own send(). The phase change is awaited before the
        // clock moves, so the whole 30 min fall inside the pause.
        RecordingService.pause(app); send()
        vent { live.fase == Fase.PAUSET }
        // The 30 min on the shadow clock must show up in pausetMs, both live and on the Night row,
        // before the night is stopped.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30))
        RecordingService.fortsett(app); send()
        vent { live.fase == Fase.MALER }
        assertEquals(30 * 60_000L, live.pausetMs)
        assertEquals(30 * 60_000L, db.nightDao().byId(id)!!.pausetMs)
        // Another minute of noise after resuming; puffPaa is not set in this test, so no puff is
        // expected.
        Mikrofon.gi(stoy(60.0))
        Mikrofon.ventTilLest()
        assertEquals(0, live.puffer)
        stopp()

        // Etter pausen ligger 60 s lyd i sju bøtter fra 1980 s: målt tid 25 · 10 s, resten er pause.
        val n = db.nightDao().byId(id)!!
        assertEquals(listOf(1_800_000L, 250_000L), listOf(n.pausetMs, n.maaltMs))
        assertEquals(listOf(16, 0), listOf(n.episodeCount, n.alertCount))
    }

    /** 25 s stum mikrofon gir MIKROFONTAPT; når lyden kommer tilbake etter ventetida, måles det igjen. */
    @Test fun stumMikrofonMeldesTapt() {
        // A new ShortArray is zero-filled, so this is 25 s of a completely silent microphone.
        Mikrofon.gi(ShortArray(25 * RecordingService.RATE))
        start()
        vent { live.fase == Fase.MIKROFONTAPT }
        assertEquals(app.getString(R.string.opptak_mikrofon_opptatt), live.feil)
        // One second of ordinary noise is enough for the service to leave MIKROFONTAPT and measure
        // again.
        Mikrofon.gi(stoy(1.0))
        vent { live.fase == Fase.MALER }
        stopp()
    }

    /**
     * Alarmen går ikke før vinduet, går i et stille øyeblikk inne i det, og stopper på stoppAlarm.
     * Tonen i den andre stigningen (0,9–1,35 s) holder seg innenfor 660–880 Hz.
     */
    @Test @Config(shadows = [Alarmlyd::class]) fun alarmIVinduet() {
        // Minute of the day now; targets are taken mod 1440 so they wrap past midnight.
        val naa = Morgen.minuttPaaDognet(System.currentTimeMillis())
        prefs.alarmPaa = true
        prefs.alarmVinduMin = 30
        // Alarm 60 min ahead with a 30 min window means the window opens 30 min from now, so the
        // 70 s of noise must not start it.
        prefs.alarmMinutt = (naa + 60) % 1440
        Mikrofon.gi(stoy(70.0))
        start()
        Mikrofon.ventTilLest()
        assertFalse(live.alarmGaar)
        // Moving the alarm to 10 min ahead puts now inside the window, which opened 20 min ago.
        // The next 20 s of quiet noise give the service a calm moment to ring in.
        prefs.alarmMinutt = (naa + 10) % 1440
        Mikrofon.gi(stoy(20.0))
        vent { live.alarmGaar }
        // Waits for the 44 100 samples the shadow keeps, the alarm's first two seconds.
        vent { synchronized(Alarmlyd.lyd) { Alarmlyd.lyd.size } >= 44_100 }
        RecordingService.stoppAlarm(app); send()
        vent { !live.alarmGaar }
        stopp()
        // The index range is the 0.9–1.35 s span, 0.45 s long. A tone of f Hz crosses zero 2f
        // times a second, so 660–880 Hz gives 594–792 crossings, plus two for the window edges.
        val stigning = Alarmlyd.lyd.subList(19_845, 29_767)
        val kryss = stigning.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) }
        assertTrue("$kryss nullgjennomganger", kryss in 2 * 660 * 45 / 100..2 * 880 * 45 / 100 + 2)
    }

    /** Dør prosessen midt i natta, fullfører neste oppstart natta med tellerne som sto i raden. */
    @Test fun uferdigNattBeholderTellerne() = runBlocking {
        prefs.puffPaa = true
        prefs.puffEtterSek = 5
        natt()
        start()
        val id = live.nightId
        Mikrofon.ventTilLest()
        // Ingen stopp: neste oppstart fullfører natta slik den står.
        Opprydding.fullforUferdige(app)
        val n = db.nightDao().byId(id)!!
        assertTrue(n.finished)
        assertEquals(listOf(16, 1, 1), listOf(n.episodeCount, n.pauseCount, n.alertCount))
        // longestPauseSec must equal the length of the one stored pause. baselineDb above 20 shows
        // the noise floor measured so far reached the row.
        assertEquals(db.pauseDao().forNatt(id).single().varighetSek, n.longestPauseSec)
        assertTrue(n.baselineDb > 20f)
        // The service is still running here and is stopped before the test ends.
        stopp()
    }

    /**
     * Innsovningslyden går fra start og teller ned sin tid; målingen starter når tida er ute, eller
     * straks på hopp over (nattbordet).
     */
    @Test fun innsovningslydTidOgHoppOver() {
        // With 90 min of sleep sound, 60 min on the shadow clock should leave 30 · 60 s and the
        // phase still INNSOVNING. The remaining 30 min switch it to MALER.
        prefs.innsovningLyd = Innsovningslyd.REGN.nokkel
        prefs.innsovningMinutter = 90
        start()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(60))
        vent { live.innsovningIgjenSek == 30 * 60 }
        assertEquals(Fase.INNSOVNING, live.fase)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30))
        vent { live.fase == Fase.MALER }
        stopp()
        // The stopped instance is dropped, so the second night runs in a new service. The
        // sleep-sound prefs still hold, so the skip command is what moves it to MALER.
        tjeneste = null
        start()
        RecordingService.hoppOverInnsovning(app); send()
        vent { live.fase == Fase.MALER }
        stopp()
    }

    /** Med sovestilling på står akselerometerets stilling i målingene og i nattas tid per stilling. */
    @Test fun sovestillingenLagres() = runBlocking {
        prefs.sovestillingPaa = true
        val sm = app.getSystemService(SensorManager::class.java)
        // The shadow SensorManager has no sensors until one is added, so the accelerometer is
        // registered before start().
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sm).addSensor(sensor)
        start()
        val id = live.nightId
        // Telefonen på høykant: tyngden langs x er sideleie.
        shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(9.8f, 0f, 0f)).build())
        // 120 s of noise gives 12 samples, each tagged SIDE, and 120 000 ms of side time with
        // nothing on back or stomach.
        Mikrofon.gi(stoy(120.0))
        Mikrofon.ventTilLest()
        stopp()
        assertEquals(List(12) { Sovestilling.Kode.SIDE }, db.sampleDao().forNatt(id).map { it.stilling })
        assertEquals(listOf(0L, 120_000L, 0L), db.nightDao().byId(id)!!.run { listOf(ryggMs, sideMs, mageMs) })
    }

    /**
     * Skjermen av i de satte minuttene og så låst opp mens natta går: vekkingen meldes (nattbordet
     * kommer tilbake) og morgenvarselet vises. Instrumentert leser Morgenvakta veggklokka fra Robolectric.
     */
    @Config(instrumentedPackages = ["no.quavovia.snorkelogg.audio.Morgenvakt"])
    @Test fun morgenvaktaVekker() {
        // Screen-off time needed before an unlock counts as waking: 30 min.
        prefs.morgenEtterMin = 30
        start()
        // Waits until the service has registered its SCREEN_OFF receiver; broadcasts sent earlier
        // would reach no one.
        vent { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) } }
        val vekket = Oppvaakning.vekking.value
        // Idling the main looper delivers the broadcast, so receivers have run before the next
        // assertion.
        fun skjerm(handling: String) { app.sendBroadcast(Intent(handling)); shadowOf(Looper.getMainLooper()).idle() }
        skjerm(Intent.ACTION_SCREEN_OFF)
        // 29 min after screen-off is one short, so the unlock counts no wake. One more minute
        // makes 30 since the same SCREEN_OFF, and the next unlock adds one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29))
        skjerm(Intent.ACTION_USER_PRESENT)
        assertEquals(vekket, Oppvaakning.vekking.value)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        skjerm(Intent.ACTION_USER_PRESENT)
        assertEquals(vekket + 1, Oppvaakning.vekking.value)
        val varsler = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications
        assertTrue(varsler.any { it.notification.extras.getString(Notification.EXTRA_TITLE) == app.getString(R.string.morgen_notif_tittel) })
        stopp()
    }

    /** Natta stopper av seg selv når den satte timen er nådd, ikke før. */
    @Test fun autostoppVedSattTime() {
        // Auto-stop at the whole hour two hours from now; the first 20 s of audio must leave the
        // night running.
        prefs.autoStoppTime = LocalTime.now().plusHours(2).hour
        start()
        Mikrofon.gi(stoy(20.0))
        Mikrofon.ventTilLest()
        assertTrue(live.kjorer)
        // After the shadow clock passes that hour, more audio is fed so the service processes
        // frames past the stop time and ends the night.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        Mikrofon.gi(stoy(20.0))
        vent { !live.kjorer }
    }
}

/** Tar vare på alarmens første to sekunder, som AudioTrack.write(short[]) ellers kaster under Robolectric. */
@Implements(AudioTrack::class)
class Alarmlyd : ShadowAudioTrack() {
    /**
     * Replaces the native short write. It copies the written slice into lyd while fewer than 44
     * 100 samples are held, and returns antall so the caller sees every sample as written. The
     * lock on lyd is needed because writes arrive outside the test thread while vent reads the
     * size.
     */
    @Implementation
    protected fun native_write_short(data: ShortArray, fra: Int, antall: Int, format: Int, blokker: Boolean): Int {
        synchronized(lyd) { if (lyd.size < 44_100) lyd.addAll(data.copyOfRange(fra, fra + antall).toList()) }
        return antall
    }

    /**
     * Shared by every AudioTrack shadow. A slice is added whole once the size check passes, so the
     * list can exceed 44 100 by up to one buffer.
     */
    companion object { val lyd = mutableListOf<Short>() }
}
