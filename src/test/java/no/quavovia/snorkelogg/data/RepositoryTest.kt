/*
 * Exercises Repository over a real database. One night gets a row in every child table and two
 * remedies. It is read back through the Flow getters, then deleted so its child rows go with it. A
 * saved training session is summarised by hentTrening.
 */
package no.quavovia.snorkelogg.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.util.Snorketrening
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class RepositoryTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val repo = Repository(ctx)

    @After fun lukk() = glemDatabase(ctx)

    @Test fun nattMedAltLagresOgSlettesMedKaskade() = runBlocking {
        val id = repo.nightDao.insert(Night(dateKey = "2026-03-01", startTime = 1_000L, endTime = 9_000L,
            durationMs = 8_000L, snoreScore = 12.5, kilde = "snorelab", finished = true))
        repo.sampleDao.insertAll(listOf(Sample(nightId = id, tSec = 10, avgDb = 40f, maxDb = 50f, level = Level.LOUD, stilling = 1)))
        repo.episodeDao.insert(Episode(nightId = id, startSec = 10, durationSec = 30, peakDb = 60f, level = Level.EPIC, clipFile = "e.wav"))
        repo.pauseDao.insertAll(listOf(Pustepause(nightId = id, startSec = 100, varighetSek = 15, gispDb = 55f)))
        repo.helseDao.insertAll(listOf(Helsemaaling(nightId = id, tSec = 100, varighetSek = 0, type = Helsetype.SPO2, verdi = 88f)))
        val med = repo.remedyDao.upsert(Remedy(name = "Munntape", kind = KIND_REMEDY))
        val uten = repo.remedyDao.upsert(Remedy(name = "Alkohol", kind = KIND_FACTOR))
        // Linking and unlinking both go through settTiltakForNatt. The second remedy is added and
        // removed again, leaving the first as the night's one remedy.
        repo.settTiltakForNatt(id, med, true)
        repo.settTiltakForNatt(id, uten, true)
        repo.settTiltakForNatt(id, uten, false)

        val natt = repo.natt(id).first()!!
        assertEquals(12.5, natt.snoreScore, 0.0)
        // Endret tiltak: natta regnes ikke lenger som importert.
        assertNull(natt.kilde)
        assertEquals(listOf(med), repo.tiltakForNatt(id).first())
        assertEquals(1, repo.samples(id).first().single().stilling)
        assertEquals("e.wav", repo.episoder(id).first().single().clipFile)
        assertEquals(15, repo.pauser(id).first().single().varighetSek)
        assertEquals(88f, repo.helsemaalinger(id).first().single().verdi)

        // Deleting the night must remove its samples, episodes, pauses, health rows and remedy
        // links, while both remedies themselves remain.
        repo.slettNatt(id)
        assertNull(repo.nightDao.byId(id))
        assertTrue(repo.samples(id).first().isEmpty() && repo.episoder(id).first().isEmpty())
        assertTrue(repo.pauser(id).first().isEmpty() && repo.helsemaalinger(id).first().isEmpty())
        assertTrue(repo.remedyDao.remedyIderForNattNaa(id).isEmpty())
        assertEquals(2, repo.remedyDao.alleNaa().size)
    }

    @Test fun treningsoktGirStatus() = runBlocking {
        // One session saved today gives a one-day streak and counts in the total and last-week
        // figures.
        repo.lagreOkt(300, Snorketrening.Program.entries.first(), 3, 5)
        val okt = repo.treningDao.alleNaa().single()
        // The day key is today's ISO date from LocalDate.now(), which is why gjortIDag is true.
        assertEquals(LocalDate.now().toString(), okt.dagKey)
        assertEquals(Snorketrening.Program.entries.first().nokkel, okt.program)
        assertEquals(false, okt.fullfort)
        val status = repo.hentTrening()
        assertEquals(listOf(true, 1, 1, 1, 5), listOf(status.gjortIDag, status.dagerPaaRad, status.okterTotalt, status.okterSisteUke, status.minutterTotalt))
    }
}
