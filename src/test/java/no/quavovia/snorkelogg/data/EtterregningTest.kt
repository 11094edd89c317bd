/*
 * Checks Etterregning.omregnSnorketid on two identical finished, synced nights with the same 60
 * samples. One night is recorded live and the other imported. Only the live one gets its bucket
 * totals and score recomputed and is marked for a new sync. The imported row must be unchanged,
 * and the Prefs flag records that the recount ran.
 */
package no.quavovia.snorkelogg.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Snorketid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class EtterregningTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val repo = Repository(ctx)

    @After fun lukk() = glemDatabase(ctx)

    /** Live netter regnes om fra prøvene og skal synkes på nytt; importerte står urørt. */
    @Test fun omregnerBareLiveNetter() = runBlocking {
        // The stored totals say 600 s all quiet, so a recount from the loud samples visibly
        // changes them.
        val natt = Night(dateKey = "2026-03-01", startTime = 0L, durationMs = 600_000L, quietMs = 600_000L,
            synced = true, finished = true)
        val live = repo.nightDao.insert(natt)
        val importert = repo.nightDao.insert(natt.copy(startTime = 1L, kilde = KILDE_SNORELAB))
        // Thirty loud then thirty quiet samples, 10 s apart.
        val prover = (0 until 60).map { Sample(nightId = live, tSec = it * 10, avgDb = 50f, maxDb = 60f,
            level = if (it < 30) Level.LOUD else Level.QUIET) }
        repo.sampleDao.insertAll(prover)
        repo.sampleDao.insertAll(prover.map { it.copy(nightId = importert) })

        Etterregning.omregnSnorketid(ctx)

        val f = Snorketid.fordeling(prover, 10)
        assertTrue(f.hoyMs > 0)
        val ny = repo.nightDao.byId(live)!!
        assertEquals(listOf(f.stilleMs, f.lettMs, f.hoyMs, f.episkMs, false),
            listOf(ny.quietMs, ny.lightMs, ny.loudMs, ny.epicMs, ny.synced))
        assertEquals(ScoreCalc.score(f.lettMs, f.hoyMs, f.episkMs, ny.maaltMs), ny.snoreScore, 1e-9)
        // Compared as a whole row, so synced stays true and no field moved.
        assertEquals(natt.copy(id = importert, startTime = 1L, kilde = KILDE_SNORELAB), repo.nightDao.byId(importert))
        assertTrue(Prefs(ctx).snorketidOmregnet)
    }
}
