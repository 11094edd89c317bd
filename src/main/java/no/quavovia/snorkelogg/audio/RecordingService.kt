/*
 * Runs one night's recording as a foreground microphone service. onStartCommand starts kjor once
 * on an IO coroutine. kjor inserts the night row and sets up the detector and optional helpers.
 * lytt then loops until stopper is set, and avslutt saves what is left and hands the row to
 * Opprydding.fullforUferdige. Each 64 ms frame goes through behandleRamme, which feeds the
 * detector, saves its episode and pause findings and folds the frame into a 10-second bucket. Each
 * finished bucket is saved and triggers sjekkKlokka. Actions from the notification or the app wait
 * in ordre until behandle applies them, between frames or during waits.
 */
package no.quavovia.snorkelogg.audio

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.SnorkeApp
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Morgen
import no.quavovia.snorkelogg.util.Oppvaakning
import no.quavovia.snorkelogg.util.Sovestilling

/**
 * Forgrunnstjenesten som tar opp en natt: mikrofonen leses ramme for ramme gjennom
 * FrameAnalyzer, StoygulvEstimator og SnoreDetector; målinger (hvert 10. sekund), episoder med
 * klipp og pustepauser lagres, puff gis, innsovningslyd spilles, og morgenvakt og alarm vekker.
 * Ved stopp fullføres natta av [Opprydding.fullforUferdige].
 *
 * Nattas tidslinje telles i rammer à [RAMME_MS]: lest lyd, pluss tiden det ikke ble lyttet
 * (innsovning, pause, tapt mikrofon) lagt til som hopp. Bare lyttekorutinen skriver til
 * [OpptaksStatus]; appens og varselets handlinger kommer som intenter og venter i [ordre].
 */
class RecordingService : Service() {

    /**
     * IO dispatcher because the loop blocks in AudioRecord.read and awaits database calls;
     * onDestroy cancels the whole scope, and with it kjor.
     */
    private val skop = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unbounded, so trySend from onStartCommand on the main thread never fails or suspends; only
     * the listening coroutine takes from it, by tryReceive once per turn or receive inside vent.
     */
    private val ordre = Channel<String>(Channel.UNLIMITED)
    /**
     * Set by the first START and never cleared, so a second START while a night runs is ignored.
     */
    private var jobb: Job? = null

    private lateinit var prefs: Prefs
    private lateinit var db: SnorkeDatabase
    /**
     * Holds the running counters (episodes, pauses, puffs, paused time) and is only changed
     * through copy; its id comes from the insert in kjor.
     */
    private lateinit var natt: Night
    private lateinit var detektor: SnoreDetector
    private val analyse = FrameAnalyzer(RATE, RAMME)
    private val gulv = StoygulvEstimator(GULV_RAMMER)
    private val vakt = Mikrofonvakt(RAMME_MS)
    /**
     * Filled by the detector's callbacks during mat or avslutt and emptied right after each frame
     * in behandleRamme, so a finding is not saved twice.
     */
    private val episodeFunn = mutableListOf<EpisodeFunn>()
    private val pauseFunn = mutableListOf<PauseFunn>()
    /**
     * Only set when clips are on; it holds klippSampler samples, the length of one clip.
     */
    private var ring: LydRingbuffer? = null
    private var klippSampler = 0
    private var opptaker: AudioRecord? = null
    private var maaler: Stillingsmaaler? = null
    private var morgenvakt: Morgenvakt? = null
    private val lydspiller = Lydspiller()
    private val alarm = Alarmspiller()
    private val puffspiller = Puffspiller()

    /**
     * Index of the next frame on the night's timeline; it grows by one per frame read and by a
     * whole hop for time not listened.
     */
    private var ramme = 0
    /** elapsedRealtime da lyttingen sist stanset; 0 mens det lyttes. */
    private var borteFra = 0L
    /**
     * Start of the current pause, read by FORTSETT to add the paused time.
     */
    private var pauseFra = 0L
    private var innsovningSlutt = 0L
    /**
     * Failed microphone attempts in a row; it picks the wait in Mikrofonvakt.ventetid and goes
     * back to 0 on the first frame that is not mute.
     */
    private var forsok = 0
    /**
     * Set by STOPP or autostop; lytt ends at its next turn, and varsle stops re-posting the
     * notification.
     */
    private var stopper = false
    /**
     * Set when the user stops the alarm, so sjekkKlokka does not start it again the same night.
     */
    private var alarmFerdig = false
    /** elapsedRealtime da natta stopper av seg selv (Prefs.autoStoppTime). */
    private var autoStopp = Long.MAX_VALUE
    /**
     * Last frame with a detector level above 0; sjekkKlokka measures the quiet stretch from here.
     */
    private var sistSnorkRamme = 0
    /**
     * First frame of the open run of strong episodes for the puff, -1 when no run is open;
     * sistSterkRamme is the end of the last strong episode, sistPuffRamme the end frame at the
     * last puff, -1 before the first.
     */
    private var rekkeFra = -1
    private var sistSterkRamme = 0
    private var sistPuffRamme = -1

    // Den pågående 10-sekundersbøtta, og tid og snorketid per stilling (rygg, side, mage).
    private var botte = 0L
    /**
     * Sum and max of frame dB in the bucket, its highest level and its frame count; antall 0 means
     * the bucket is empty and nothing is saved.
     */
    private var sum = 0.0
    private var maks = 0f
    private var botteNivaa = 0
    private var antall = 0
    /**
     * Loudest frame since the last live update, so the curve keeps peaks that fall between
     * updates.
     */
    private var visningMaks = 0f
    /**
     * Indexed by the position code from RYGG to MAGE; milliseconds, added one whole bucket at a
     * time in lagreBotte.
     */
    private val stillingMs = LongArray(3)
    private val stillingSnorkMs = LongArray(3)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val handling = intent?.action
        if (handling == START) {
            if (jobb == null) {
                // Called at once for START, since a service started with startForegroundService
                // must enter the foreground soon after; the microphone type matches the
                // AudioRecord use.
                ServiceCompat.startForeground(this, VARSEL_ID, varsel(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
                jobb = skop.launch { kjor() }
            }
        } else if (jobb == null) {
            // Ingen natt går: en handling alene har ingenting å gjøre.
            stopSelf(startId)
        } else if (handling != null) {
            // Queued for the listening coroutine, which alone changes OpptaksStatus and the night
            // state.
            ordre.trySend(handling)
        }
        // Not restarted after being killed; a night left open is completed later by
        // Opprydding.fullforUferdige.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling first stops the loop before the microphone and players are released under it.
        skop.cancel()
        lukkMikrofon()
        lydspiller.stopp()
        alarm.stopp()
        maaler?.stopp()
        morgenvakt?.stopp()
        super.onDestroy()
    }

    private suspend fun kjor() {
        prefs = Prefs(this)
        db = SnorkeDatabase.hent(this)
        val start = System.currentTimeMillis()
        natt = Night(dateKey = Format.nattDateKey(start), startTime = start)
        // The row is inserted before the detector exists, so natt.id is set before any episode,
        // pause or sample refers to it.
        natt = natt.copy(id = db.nightDao().insert(natt))
        // The callbacks only collect findings; they are saved after mat returns, in behandleRamme
        // or avslutt.
        detektor = SnoreDetector(RAMME_MS, prefs.folsomhet, { episodeFunn += it }, { pauseFunn += it })
        if (prefs.lagreKlipp) {
            // For example, 20 seconds × 16000 gives 320000 samples per clip.
            klippSampler = prefs.klippSekunder * RATE
            ring = LydRingbuffer(klippSampler)
        }
        if (prefs.sovestillingPaa) maaler = Stillingsmaaler(this).also { it.start() }
        // An hour outside 0..23 means no autostop. At 22:00 with hour 6, today's 06:00 is not
        // after now, so tomorrow's 06:00 is used: 8 h, 28 800 000 ms added to elapsedRealtime.
        autoStopp = prefs.autoStoppTime.takeIf { it in 0..23 }?.let { time ->
            val naa = LocalDateTime.now()
            val stopp = naa.toLocalDate().atTime(time, 0).let { if (it.isAfter(naa)) it else it.plusDays(1) }
            // Fristen går på SystemClock, som innsovningen og pausen.
            val igjenMs = stopp.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis()
            SystemClock.elapsedRealtime() + igjenMs
        } ?: Long.MAX_VALUE
        val lyd = Innsovningslyd.fra(prefs.innsovningLyd)
        if (lyd != Innsovningslyd.AV) {
            // The sleep sound starts the night away from the microphone; borteFra marks when, so
            // the whole sleep-in time becomes one hop on the timeline.
            borteFra = SystemClock.elapsedRealtime()
            innsovningSlutt = borteFra + prefs.innsovningMinutter * 60_000L
            lydspiller.start(lyd, prefs.innsovningVolum, prefs.innsovningMinutter * 60)
        }
        OpptaksStatus.oppdater {
            LiveTilstand(kjorer = true, fase = if (lyd != Innsovningslyd.AV) Fase.INNSOVNING else Fase.MALER,
                nightId = natt.id, startTid = start)
        }
        // The lambda lets Morgenvakt ask whether a night still runs; vekk is its callback.
        morgenvakt = Morgenvakt(this, prefs.morgenVekking, prefs.morgenOverLaas, prefs.morgenEtterMin,
            { OpptaksStatus.tilstand.value.kjorer }, ::vekk).also { it.start() }
        varsle()
        // lytt returns only once stopper is set; avslutt then finishes the night on the same
        // coroutine.
        lytt()
        avslutt()
    }

    private suspend fun lytt() {
        val buf = ShortArray(RAMME)
        while (!stopper) {
            // Non-blocking and at most one action per turn, so reading frames is never held up.
            ordre.tryReceive().getOrNull()?.let { behandle(it) }
            val fase = OpptaksStatus.tilstand.value.fase
            // No audio is read in these phases; the microphone is released and the loop wakes
            // every 250 ms, or at once on a new action.
            if (fase == Fase.PAUSET || fase == Fase.INNSOVNING) {
                lukkMikrofon()
                if (fase == Fase.INNSOVNING) {
                    // Når tida er ute, har lyden tonet ut, og målingen starter.
                    if (SystemClock.elapsedRealtime() >= innsovningSlutt) behandle(HOPP_OVER)
                    else OpptaksStatus.oppdater {
                        // Whole seconds left for the live view, floored at 0.
                        it.copy(innsovningIgjenSek = ((innsovningSlutt - SystemClock.elapsedRealtime()) / 1000).toInt().coerceAtLeast(0))
                    }
                }
                vent(250)
                continue
            }
            if (borteFra > 0) {
                // Tiden uten lytting blir et hopp på tidslinja, også for detektoren.
                val hopp = ((SystemClock.elapsedRealtime() - borteFra) / RAMME_MS).toInt()
                ramme += hopp
                detektor.hoppFramover(hopp)
                borteFra = 0
            }
            // Opens the microphone on demand; a failed open gives -1 like a read error, so both
            // end in bortfall.
            val n = (opptaker ?: aapneMikrofon())?.read(buf, 0, RAMME) ?: -1
            // A read of 0 samples is neither audio nor error and just loops again.
            if (n < 0) bortfall() else if (n > 0) behandleRamme(buf, n)
        }
    }

    private suspend fun behandleRamme(buf: ShortArray, n: Int) {
        // Written before analysis, so a clip taken in lagreKlipp ends with this frame.
        ring?.skriv(buf, n)
        val trekk = analyse.analyser(buf, n)
        val stum = vakt.erStum(trekk)
        // A frame that is not mute proves the microphone works, so the mute count and the retry
        // count start over.
        if (!stum) {
            vakt.nullstill()
            forsok = 0
            if (OpptaksStatus.tilstand.value.fase == Fase.MIKROFONTAPT) {
                OpptaksStatus.oppdater { it.copy(fase = Fase.MALER, feil = null) }
                varsle()
            }
        }
        // The detector gets the floor from before this frame, so a loud frame does not raise the
        // level it is judged against.
        detektor.mat(trekk, gulv.gulv)
        gulv.leggTil(trekk.db)
        val nivaa = detektor.gjeldendeNivaa
        if (nivaa > 0) sistSnorkRamme = ramme
        // Findings reported during mat are saved now, in the order the detector gave them.
        episodeFunn.forEach { lagreEpisode(it) }
        episodeFunn.clear()
        pauseFunn.forEach { lagrePause(it) }
        pauseFunn.clear()

        // Bucket index from the frame before it is counted: frame 157 starts at 157 × 64 = 10048
        // ms, bucket 1.
        val b = ramme.toLong() * RAMME_MS / BOTTE_MS
        // A new index closes the old bucket; after a hop, several indexes may be skipped, and
        // those empty buckets get no sample row.
        if (antall > 0 && b != botte) { lagreBotte(); sjekkKlokka() }
        botte = b
        sum += trekk.db
        maks = maxOf(maks, trekk.db)
        botteNivaa = maxOf(botteNivaa, nivaa)
        antall++
        visningMaks = maxOf(visningMaks, trekk.db)
        // 8 frames × 64 ms = 512 ms between live updates; the curve keeps the last 120 peaks,
        // about 61 seconds.
        if (++ramme % VISNING_RAMMER == 0) {
            val vist = visningMaks
            OpptaksStatus.oppdater {
                it.copy(db = trekk.db, stoygulv = gulv.gulv, nivaa = nivaa, stilling = maaler?.stilling ?: Sovestilling.Kode.UKJENT,
                    historikk = (it.historikk + vist).takeLast(HISTORIKK))
            }
            visningMaks = 0f
        }
        // Mute frames still count above; only when Mikrofonvakt's count says so is the microphone
        // dropped and reopened.
        if (stum && vakt.tellStum()) bortfall()
    }

    /** Mikrofonen er borte eller stum: vent etter [Mikrofonvakt.ventetid] og prøv igjen. */
    private suspend fun bortfall() {
        lukkMikrofon()
        vakt.nullstill()
        OpptaksStatus.oppdater { it.copy(fase = Fase.MIKROFONTAPT, feil = getString(R.string.opptak_mikrofon_opptatt)) }
        varsle()
        // Start of the time not listened, turned into a hop in lytt once a frame is read again.
        borteFra = SystemClock.elapsedRealtime()
        // Post-increment, so the first wait uses ventetid(0); actions are still handled during the
        // wait, so STOPP is not held up.
        vent(Mikrofonvakt.ventetid(forsok++))
    }

    private suspend fun behandle(handling: String) {
        val s = OpptaksStatus.tilstand.value
        when (handling) {
            STOPP -> stopper = true
            PAUSE -> if (s.fase != Fase.PAUSET) {
                lydspiller.stopp()
                pauseFra = SystemClock.elapsedRealtime()
                // Keeps an earlier start, for example when pausing during a microphone loss, so
                // the later hop covers the whole gap.
                if (borteFra == 0L) borteFra = pauseFra
                OpptaksStatus.oppdater { it.copy(fase = Fase.PAUSET) }
            }
            FORTSETT -> if (s.fase == Fase.PAUSET) {
                // Adds this pause to the total kept in the live state, then saves it in the night
                // row.
                val pausetMs = s.pausetMs + SystemClock.elapsedRealtime() - pauseFra
                natt = natt.copy(pausetMs = pausetMs)
                db.nightDao().update(natt)
                OpptaksStatus.oppdater { it.copy(fase = Fase.MALER, pausetMs = pausetMs) }
            }
            // Only acts in the sleep-in phase; anywhere else it is ignored.
            HOPP_OVER -> if (s.fase == Fase.INNSOVNING) {
                lydspiller.stopp()
                OpptaksStatus.oppdater { it.copy(fase = Fase.MALER, innsovningIgjenSek = 0) }
            }
            STOPP_ALARM -> {
                alarm.stopp()
                // Null cancels the repeating alarm vibration.
                vibrer(null)
                alarmFerdig = true
                OpptaksStatus.oppdater { it.copy(alarmGaar = false) }
            }
        }
        // Every action, even an ignored one, refreshes the notification.
        varsle()
    }

    private suspend fun vent(ms: Long) {
        // Ends early when an action arrives; on timeout the result is null and nothing is done.
        withTimeoutOrNull(ms) { ordre.receive() }?.let { behandle(it) }
    }

    private suspend fun lagreBotte() {
        val stilling = maaler?.stilling ?: Sovestilling.Kode.UKJENT
        // tSec from the bucket index (bucket 6 gives 60 s); avgDb is the plain mean of frame dB,
        // and both callers make sure antall is at least 1.
        db.sampleDao().insertAll(listOf(Sample(nightId = natt.id, tSec = (botte * BOTTE_MS / 1000).toInt(),
            avgDb = (sum / antall).toFloat(), maxDb = maks, level = botteNivaa, stilling = stilling)))
        // Only codes from RYGG to MAGE index the arrays; other codes are left out of the totals.
        if (stilling in Sovestilling.Kode.RYGG..Sovestilling.Kode.MAGE) {
            // A whole bucket counts for the position even if it had fewer frames; it counts as
            // snoring time only when its highest level reached LIGHT.
            stillingMs[stilling] += BOTTE_MS
            if (botteNivaa >= Level.LIGHT) stillingSnorkMs[stilling] += BOTTE_MS
        }
        sum = 0.0; maks = 0f; botteNivaa = 0; antall = 0
        // The totals are written after every bucket, about every 10 s.
        lagreNatt()
    }

    /**
     * Nattas tellere, bakgrunn og tid per stilling i raden, så en natt som først fullføres ved neste
     * oppstart ([Opprydding.fullforUferdige]) har dem også.
     */
    private suspend fun lagreNatt() = db.nightDao().update(natt.copy(
        baselineDb = gulv.gulv,
        ryggMs = stillingMs[Sovestilling.Kode.RYGG], sideMs = stillingMs[Sovestilling.Kode.SIDE],
        mageMs = stillingMs[Sovestilling.Kode.MAGE],
        ryggSnorkMs = stillingSnorkMs[Sovestilling.Kode.RYGG], sideSnorkMs = stillingSnorkMs[Sovestilling.Kode.SIDE],
        mageSnorkMs = stillingSnorkMs[Sovestilling.Kode.MAGE],
    ))

    /** Etter hver måling: følsomhet, autostopp og alarmvinduet. */
    private fun sjekkKlokka() {
        // Runs once per bucket, so a changed sensitivity setting takes effect within about 10 s.
        detektor.settFolsomhet(prefs.folsomhet)
        val naa = System.currentTimeMillis()
        if (SystemClock.elapsedRealtime() >= autoStopp) stopper = true
        if (prefs.alarmPaa && !alarmFerdig && !OpptaksStatus.tilstand.value.alarmGaar) {
            // Minutter til seneste vekketid; inne i vinduet går alarmen i et stille øyeblikk.
            val igjen = Math.floorMod(prefs.alarmMinutt - Morgen.minuttPaaDognet(naa), 24 * 60)
            // 60000 ms / 64 = 937.5, so 938 frames without snoring.
            val stille = (ramme - sistSnorkRamme).toLong() * RAMME_MS >= ALARM_STILLE_MS
            // && binds first: the exact latest minute always rings, and earlier minutes inside the
            // window only ring when it is quiet.
            if (igjen == 0 || igjen <= prefs.alarmVinduMin && stille) {
                alarm.start()
                // Waveform of 0 ms delay, 800 on, 800 off; repeat index 0 loops it until
                // vibrer(null).
                if (prefs.alarmVibrasjon) vibrer(VibrationEffect.createWaveform(longArrayOf(0, 800, 800), 0))
                OpptaksStatus.oppdater { it.copy(alarmGaar = true) }
            }
        }
        varsle()
    }

    private suspend fun lagreEpisode(e: EpisodeFunn) {
        // Frames 100 to 250, for example, give 150 × 64 = 9600 ms.
        val varighetMs = (e.sluttRamme - e.startRamme) * RAMME_MS
        // Start is floored to seconds and duration rounded up: 9600 ms gives 10 s.
        val id = db.episodeDao().insert(Episode(nightId = natt.id, startSec = e.startRamme * RAMME_MS / 1000,
            durationSec = (varighetMs + 999) / 1000, peakDb = e.peakDb, level = e.level))
        natt = natt.copy(episodeCount = natt.episodeCount + 1)
        // Clip handling needs the new row id, so it comes after the insert.
        ring?.let { lagreKlipp(id, it) }
        puff(e)
        OpptaksStatus.oppdater {
            it.copy(episoder = it.episoder + 1, snorkeMs = it.snorkeMs + varighetMs,
                epicMs = it.epicMs + if (e.level == Level.EPIC) varighetMs else 0)
        }
    }

    /**
     * Klippet er lyden i ringbufferet fram til nå, altså episoden med lyden før den. Bare de
     * [Prefs.maksKlippPerNatt] sterkeste episodene beholder klipp.
     */
    private suspend fun lagreKlipp(id: Long, ring: LydRingbuffer) {
        val dao = db.episodeDao()
        // Ranks this night's episodes in the database, the one just inserted included.
        val topp = dao.topp(natt.id, prefs.maksKlippPerNatt).map { it.id }
        // The clip is the newest klippSampler samples; if hent gives null, nothing is written.
        if (id in topp) ring.hent(ring.totaltSkrevet - klippSampler, klippSampler)?.let { pcm ->
            val navn = "natt${natt.id}_$id.wav"
            WavSkriver.skriv(Klippmappe.fil(this, navn), pcm, RATE)
            dao.settKlipp(id, navn)
        }
        var beholdt = 0
        // Walks every clipped episode of the night; one that fell out of the top loses its file
        // and its reference, so at most maksKlippPerNatt clips remain.
        for (ep in dao.klippForNatt(natt.id)) {
            if (ep.id in topp) beholdt++
            else { Klippmappe.fil(this, ep.clipFile!!).delete(); dao.fjernKlippreferanse(ep.id) }
        }
        OpptaksStatus.oppdater { it.copy(klippLagret = beholdt) }
    }

    private suspend fun lagrePause(p: PauseFunn) {
        db.pauseDao().insertAll(listOf(Pustepause(nightId = natt.id, startSec = p.startRamme * RAMME_MS / 1000,
            varighetSek = p.varighetSek, gispDb = p.gispDb)))
        // The night keeps a count and the longest pause in seconds.
        natt = natt.copy(pauseCount = natt.pauseCount + 1, longestPauseSec = maxOf(natt.longestPauseSec, p.varighetSek))
    }

    /**
     * Puff når snorkingen på minst [Prefs.puffNivaa] har vart [Prefs.puffEtterSek] (med opphold
     * under [REKKE_GLIPP_MS]), [Prefs.puffPauseMin] etter forrige puff, og på ryggen om det kreves.
     */
    private fun puff(e: EpisodeFunn) {
        // Only episodes at or above the set level count toward a run.
        if (!prefs.puffPaa || e.level < prefs.puffNivaa) return
        // A run starts anew when none is open or the gap since the last strong episode exceeds 30
        // s, that is 469 frames or more.
        if (rekkeFra < 0 || (e.startRamme - sistSterkRamme) * RAMME_MS > REKKE_GLIPP_MS) rekkeFra = e.startRamme
        sistSterkRamme = e.sluttRamme
        // With puffEtterSek 60, the run must span 938 frames.
        if ((e.sluttRamme - rekkeFra) * RAMME_MS < prefs.puffEtterSek * 1000) return
        // With puffPauseMin 20, that is 1 200 000 ms, or 18 750 frames after the last puff's end.
        if (sistPuffRamme >= 0 && (e.sluttRamme - sistPuffRamme).toLong() * RAMME_MS < prefs.puffPauseMin * 60_000L) return
        if (prefs.puffKunPaaRygg && maaler?.stilling != Sovestilling.Kode.RYGG) return
        sistPuffRamme = e.sluttRamme
        // Closes the run, so the next puff needs a new full run.
        rekkeFra = -1
        if (prefs.puffLyd) puffspiller.spill(prefs.puffStyrke)
        // Samme styrker som prøveknappen i puffinnstillingene.
        val (ms, amp) = when (prefs.puffStyrke) { 1 -> 350L to 70; 2 -> 600L to 150; else -> 900L to 255 }
        // Amplitude 255 is the highest a one-shot vibration allows.
        if (prefs.puffVibrasjon) vibrer(VibrationEffect.createOneShot(ms, amp))
        natt = natt.copy(alertCount = natt.alertCount + 1)
        OpptaksStatus.oppdater { it.copy(puffer = it.puffer + 1) }
    }

    private suspend fun avslutt() {
        // Flushes what the detector still holds into the two lists, which are saved just below.
        detektor.avslutt()
        episodeFunn.forEach { lagreEpisode(it) }
        pauseFunn.forEach { lagrePause(it) }
        // The last, partial bucket is saved too, so the completion step sees it.
        if (antall > 0) lagreBotte()
        lukkMikrofon()
        lydspiller.stopp()
        alarm.stopp()
        vibrer(null)
        maaler?.stopp()
        morgenvakt?.stopp()
        // Written before completion, which reads both the samples and this row.
        lagreNatt()
        // Varighet, stille og snorketid, score og snitt regnes fra målingene som for uferdige netter.
        Opprydding.fullforUferdige(this)
        varsler().cancel(MORGEN_ID)
        OpptaksStatus.nullstill()
        // The foreground notification is removed; stopper is already set here, so varsle no longer
        // re-posts it.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf()
        (application as? SnorkeApp)?.planleggSynk()
    }

    @SuppressLint("MissingPermission")
    private fun aapneMikrofon(): AudioRecord? {
        opptaker = try {
            // The buffer is the larger of the platform minimum and RAMME × 8 = 8192 bytes, that is
            // 4096 16-bit samples or four frames.
            val min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(min, RAMME * 8)).apply {
                // En opptatt mikrofon gir et opptak som ikke starter.
                startRecording()
                // return null leaves aapneMikrofon before the assignment, so opptaker stays null
                // and lytt goes to bortfall.
                if (recordingState != AudioRecord.RECORDSTATE_RECORDING) { release(); return null }
            }
        } catch (_: Exception) { null }
        return opptaker
    }

    private fun lukkMikrofon() {
        // stop can throw on a recorder that never started; release still runs.
        opptaker?.run { try { stop() } catch (_: Exception) {}; release() }
        opptaker = null
    }

    /** Morgenvakta slo til: meld oppvåkningen, og vis morgenvarselet når appen ikke er framme. */
    private fun vekk() {
        Oppvaakning.meld()
        // When the app is showing, only the wake-up is reported and no notification is posted.
        if (Oppvaakning.appSynlig) return
        varsler().notify(MORGEN_ID, NotificationCompat.Builder(this, "morgen")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(getString(R.string.morgen_notif_tittel))
            .setContentText(getString(R.string.morgen_notif_tekst))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(aapneApp())
            .addAction(0, getString(R.string.morgen_notif_avslutt), handling(STOPP))
            .build())
    }

    private fun varsle() {
        // Skipped once stopping, so the foreground notification is not brought back after avslutt
        // removes it.
        if (!stopper) varsler().notify(VARSEL_ID, varsel())
    }

    private fun varsel(): Notification {
        val s = OpptaksStatus.tilstand.value
        // The first matching state wins: ringing alarm, then paused, microphone lost, sleep-in,
        // measuring.
        val (tittel, tekst) = when {
            s.alarmGaar -> R.string.opptak_notif_alarm_tittel to getString(R.string.opptak_notif_alarm_tekst)
            s.fase == Fase.PAUSET -> R.string.opptak_notif_pauset to getString(R.string.opptak_notif_pauset_under)
            s.fase == Fase.MIKROFONTAPT -> R.string.opptak_notif_mikrofon_tapt to getString(R.string.opptak_notif_mikrofon_tapt_under)
            s.fase == Fase.INNSOVNING -> R.string.opptak_notif_startet to null
            s.kjorer -> R.string.opptak_notif_maaling to "${getString(R.string.opptak_notif_snorking)} " +
                "${Format.varighetKort(s.snorkeMs)} · ${getString(R.string.opptak_notif_lyd)} ${s.db.roundToInt()} dB"
            else -> R.string.opptak_starter to null
        }
        val pauset = s.fase == Fase.PAUSET
        return NotificationCompat.Builder(this, "opptak")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(getString(tittel))
            .setContentText(tekst)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(if (s.alarmGaar) handling(STOPP_ALARM) else aapneApp())
            .addAction(0, getString(if (pauset) R.string.opptak_notif_fortsett else R.string.opptak_notif_pause),
                handling(if (pauset) FORTSETT else PAUSE))
            .addAction(0, getString(R.string.opptak_notif_stopp), handling(STOPP))
            .build()
    }

    /**
     * Each action gets its own request code, and FLAG_IMMUTABLE fits because the intent never
     * changes.
     */
    private fun handling(handling: String): PendingIntent =
        PendingIntent.getService(this, handling.hashCode(), intent(this, handling), PendingIntent.FLAG_IMMUTABLE)

    /**
     * Null if the package has no launcher activity; the notification then has no tap action.
     */
    private fun aapneApp(): PendingIntent? = packageManager.getLaunchIntentForPackage(packageName)
        ?.let { PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE) }

    private fun varsler() = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

    /** Vibrerer med [effekt], eller stopper vibrasjonen når den er null. */
    private fun vibrer(effekt: VibrationEffect?) {
        try {
            // From Android 12 (S), the default vibrator comes from VibratorManager.
            val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION") getSystemService(VIBRATOR_SERVICE) as Vibrator
            }
            if (effekt == null) v.cancel() else v.vibrate(effekt)
        } catch (_: Exception) {
            // Vibrasjon er et tillegg; feil ignoreres.
        }
    }

    companion object {
        private const val START = "no.quavovia.snorkelogg.opptak.START"
        private const val STOPP = "no.quavovia.snorkelogg.opptak.STOPP"
        private const val PAUSE = "no.quavovia.snorkelogg.opptak.PAUSE"
        private const val FORTSETT = "no.quavovia.snorkelogg.opptak.FORTSETT"
        private const val STOPP_ALARM = "no.quavovia.snorkelogg.opptak.STOPP_ALARM"
        private const val HOPP_OVER = "no.quavovia.snorkelogg.opptak.HOPP_OVER"
        private const val VARSEL_ID = 1
        private const val MORGEN_ID = 2

        const val RATE = 16_000
        const val RAMME = 1_024
        /** 1024 samples ved 16 kHz. */
        const val RAMME_MS = RAMME * 1000 / RATE
        private const val BOTTE_MS = 10_000L
        /** Stoygulvet følger de siste fem minuttene. */
        private const val GULV_RAMMER = 5 * 60_000 / RAMME_MS
        /** Livevisningen oppdateres hver 8. ramme (om lag et halvt sekund), kurven holder 120. */
        private const val VISNING_RAMMER = 8
        private const val HISTORIKK = 120
        /** Så lenge uten snorking regnes som et stille øyeblikk for alarmen. */
        private const val ALARM_STILLE_MS = 60_000L
        /** Lengre opphold enn dette mellom snork starter en ny snorkerekke for puffen. */
        private const val REKKE_GLIPP_MS = 30_000

        /** Starter en natt; uten mikrofontilgang meldes det i [LiveTilstand.feil] i stedet. */
        fun start(ctx: Context) {
            // Without the permission, no service is started, so the microphone foreground type is
            // never requested without it.
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                OpptaksStatus.oppdater { it.copy(feil = ctx.getString(R.string.opptak_mangler_mikrofon)) }
                return
            }
            ContextCompat.startForegroundService(ctx, intent(ctx, START))
        }

        fun stopp(ctx: Context) = send(ctx, STOPP)
        fun pause(ctx: Context) = send(ctx, PAUSE)
        fun fortsett(ctx: Context) = send(ctx, FORTSETT)
        fun stoppAlarm(ctx: Context) = send(ctx, STOPP_ALARM)
        fun hoppOverInnsovning(ctx: Context) = send(ctx, HOPP_OVER)

        fun skjulMorgenvarsel(ctx: Context) =
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(MORGEN_ID)

        private fun intent(ctx: Context, handling: String) = Intent(ctx, RecordingService::class.java).setAction(handling)

        private fun send(ctx: Context, handling: String) {
            // Plain startService; with no night running, onStartCommand stops the service again.
            ctx.startService(intent(ctx, handling))
        }
    }
}
