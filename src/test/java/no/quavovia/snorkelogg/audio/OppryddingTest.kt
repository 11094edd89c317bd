/*
 * Checks startup cleanup of nights left unfinished. Two Night rows are inserted without results:
 * the longer one gets samples spanning 600 s, and the shorter gets a copy of the first five.
 * Opprydding.fullforUferdige must then fill in the long night's totals from its samples and delete
 * the short one.
 */
package no.quavovia.snorkelogg.audio

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.data.glemDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class OppryddingTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @After fun lukk() = glemDatabase(ctx)

    /** En uferdig natt fullføres fra samplene; en med under to minutter slettes. */
    @Test fun fullforerUferdige() = runBlocking {
        val dao = SnorkeDatabase.hent(ctx).nightDao()
        val lang = dao.insert(Night(dateKey = "2026-03-01", startTime = 1_000L))
        val kort = dao.insert(Night(dateKey = "2026-03-02", startTime = 2_000L))
        // 50 samples over 600 s: 100 s uten samples teller som pauset, 10 høye på rad.
        val prover = (0 until 49).map {
            Sample(nightId = lang, tSec = it * 10, avgDb = 40f, maxDb = 50f, level = if (it in 10..19) Level.LOUD else Level.QUIET)
        } + Sample(nightId = lang, tSec = 590, avgDb = 40f, maxDb = 70f, level = Level.QUIET)
        // The short night only gets samples at 0–40 s, so its measured span stays under the
        // two-minute limit.
        SnorkeDatabase.hent(ctx).sampleDao().insertAll(prover + prover.take(5).map { it.copy(nightId = kort) })

        Opprydding.fullforUferdige(ctx)

        // The last sample at 590 s plus one 10 s bucket gives 600 s, so endTime is 1 000 + 600
        // 000. Ten loud samples give 100 s loud and the forty quiet ones 400 s. maxDb comes from
        // the final 70 dB sample.
        assertEquals(
            Night(id = lang, dateKey = "2026-03-01", startTime = 1_000L, endTime = 601_000L, durationMs = 600_000L,
                pausetMs = 100_000L, snoreScore = 40.0, quietMs = 400_000L, loudMs = 100_000L, avgDb = 40f,
                maxDb = 70f, finished = true),
            dao.byId(lang),
        )
        assertNull(dao.byId(kort))
    }
}
