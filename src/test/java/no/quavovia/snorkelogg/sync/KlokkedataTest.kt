/*
 * Runs Repository.hentKlokkeNatt and kjorDiagnose against Health Connect records served through
 * the Helsekobling shadow. Its kobleTil sets availability, granted permissions and the records
 * returned. Each test inserts a finished 8-hour night with one breathing pause and fetches watch
 * data for it. The expected results are stored measurements, per-night SpO2, pulse and sleep-stage
 * summaries, and the SpO2 minimum placed on the pause, and deleting watch data must reset all of
 * these. Other tests cover the outcomes for missing permission, no records and Health Connect
 * being unavailable.
 */
package no.quavovia.snorkelogg.sync

import android.content.Context
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Percentage
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Repository
import no.quavovia.snorkelogg.data.Repository.Klokkeutfall
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.stubs.Helsekobling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.Instant
import java.time.temporal.ChronoUnit

@RunWith(AndroidJUnit4::class)
@Config(shadows = [Helsekobling::class])
class KlokkedataTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val repo = Repository(ctx)

    // Natta: 8 timer som startet for 10 timer siden (diagnosen ser bare de siste 7 dagene).
    private val start = Instant.now().truncatedTo(ChronoUnit.SECONDS).minus(10, ChronoUnit.HOURS)
    /**
     * Minutes from the night's start; every record lies between t(30) and t(150), well inside the
     * night from t(0) to t(480).
     */
    private fun t(min: Long) = start.plus(min, ChronoUnit.MINUTES)
    /**
     * One shared metadata marks every record as recorded automatically by a watch.
     */
    private val meta = Metadata.autoRecorded(Device(type = Device.TYPE_WATCH))
    private fun spo2(min: Long, prosent: Double) = OxygenSaturationRecord(t(min), null, Percentage(prosent), meta)

    /**
     * The data gives one session with a 60-minute deep stage and a 30-minute REM stage. The SpO2
     * points are 96, 86 and 94 %, so the minimum is 86 and the mean 92. Two pulse samples of 55
     * and 62 make seven measurements in all: three SpO2, two pulse and two stages.
     */
    private val klokka = listOf(
        SleepSessionRecord(t(30), null, t(150), null, meta, stages = listOf(
            SleepSessionRecord.Stage(t(30), t(90), SleepSessionRecord.STAGE_TYPE_DEEP),
            SleepSessionRecord.Stage(t(90), t(120), SleepSessionRecord.STAGE_TYPE_REM),
        )),
        spo2(30, 96.0), spo2(61, 86.0), spo2(65, 94.0),
        HeartRateRecord(t(30), null, t(40), null, listOf(HeartRateRecord.Sample(t(31), 55), HeartRateRecord.Sample(t(35), 62)), meta),
    )

    @After fun lukk() = glemDatabase(ctx)

    /** En ferdig natt med én pustepause 60–80 s ut i time nr. 2. */
    private suspend fun natt(): Long {
        val id = repo.nightDao.insert(Night(dateKey = "2026-03-01", startTime = start.toEpochMilli(),
            endTime = t(480).toEpochMilli(), durationMs = 480 * 60_000L, finished = true))
        // The pause starts 3600 s into the night. The test below expects it to receive 86 % from
        // the reading at minute 61.
        repo.pauseDao.insertAll(listOf(Pustepause(nightId = id, startSec = 3600, varighetSek = 20, gispDb = 60f)))
        return id
    }

    @Test fun hentetNattGirMaalingerTallOgPauseSpo2() = runBlocking {
        Helsekobling.kobleTil(ctx, tillatelser = Klokkedata.TILLATELSER, klokka = klokka)
        val id = natt()
        // HENTET requires both the granted permissions and matching records.
        assertEquals(Klokkeutfall.HENTET, repo.hentKlokkeNatt(id))

        val maalinger = repo.helsemaalinger(id).first()
        assertEquals(mapOf(Helsetype.SPO2 to 3, Helsetype.PULS to 2, Helsetype.SOVNFASE to 2), maalinger.groupingBy { it.type }.eachCount())
        val n = repo.nightDao.byId(id)!!
        assertEquals(86, n.spo2Min)
        assertEquals(92f, n.spo2Snitt!!, 0.01f)
        // Én måling under 90 %, ganger medianavstanden (31 min holdes til 300 s).
        assertEquals(300, n.spo2Under90Sek)
        assertEquals(55, n.pulsMin)
        // The samples 55 and 62 average 58.5, which is stored as 59.
        assertEquals(59, n.pulsSnitt)
        // The deep stage runs from minute 30 to 90, giving 60 minutes; REM runs from 90 to 120,
        // giving 30 minutes.
        assertEquals(60 * 60_000L, n.sovnDypMs)
        assertEquals(30 * 60_000L, n.sovnRemMs)
        assertEquals(86, repo.pauseDao.forNatt(id).single().spo2Min)
    }

    @Test fun slettingFjernerKlokkedata() = runBlocking {
        Helsekobling.kobleTil(ctx, tillatelser = Klokkedata.TILLATELSER, klokka = klokka)
        val id = natt()
        repo.hentKlokkeNatt(id)
        // Én natt hadde klokkedata (sju målinger): meldingen teller netter.
        assertEquals(1, repo.slettKlokkedataAntall())
        assertEquals(0, repo.helseDao.antall())
        // The pause row itself stays; only its SpO2 value is cleared.
        assertNull(repo.pauseDao.forNatt(id).single().spo2Min)
        val n = repo.nightDao.byId(id)!!
        assertFalse(n.harKlokkedata)
        assertNull(n.spo2Min)
        assertEquals(0L, n.sovnDypMs)
    }

    @Test fun utenTillatelseIngenTilgang() = runBlocking {
        // No permissions are passed, so the result is INGEN_TILGANG even though records exist.
        Helsekobling.kobleTil(ctx, klokka = klokka)
        assertEquals(Klokkeutfall.INGEN_TILGANG, repo.hentKlokkeNatt(natt()))
    }

    @Test fun utenPosterIngenData() = runBlocking {
        Helsekobling.kobleTil(ctx, tillatelser = Klokkedata.TILLATELSER)
        // Permissions are granted but no records are given, so the result is INGEN_DATA.
        assertEquals(Klokkeutfall.INGEN_DATA, repo.hentKlokkeNatt(natt()))
    }

    @Test fun utenHealthConnectMangler() = runBlocking {
        // With Health Connect marked unavailable, the result is MANGLER_HEALTH_CONNECT.
        Helsekobling.kobleTil(ctx, tilgjengelig = false)
        assertEquals(Klokkeutfall.MANGLER_HEALTH_CONNECT, repo.hentKlokkeNatt(natt()))
    }

    @Test fun diagnosenTellerDetDenFant() = runBlocking {
        Helsekobling.kobleTil(ctx, tillatelser = Klokkedata.TILLATELSER, klokka = klokka)
        // The diagnosis needs no night row; it counts what Health Connect holds. Pulse counts
        // samples rather than records, giving 2 from the one HeartRateRecord, and sisteSovn is the
        // session end at t(150).
        val d = repo.kjorDiagnose()
        assertEquals(Klokkedata.Tilstand.KLAR, d.tilstand)
        assertEquals(listOf(1, 2, 3, 2), listOf(d.sovnOkter, d.sovnFaser, d.spo2Punkter, d.pulsPunkter))
        assertEquals(t(150).toEpochMilli(), d.sisteSovn)
    }
}
