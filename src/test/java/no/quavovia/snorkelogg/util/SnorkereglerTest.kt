/*
 * Checks the snoring and breathing rules in util with hand-built Sample, Night and Pustepause
 * rows, plus one charging check against a sticky battery broadcast. sample fixes nightId, avgDb
 * and maxDb, so only time and level vary between samples.
 */
package no.quavovia.snorkelogg.util

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SnorkereglerTest {

    private fun sample(tSec: Int, level: Int) = Sample(nightId = 1, tSec = tSec, avgDb = 40f, maxDb = 50f, level = level)

    /** Vektene 1/2/3, og hver kategorigrense hører til kategorien over. */
    @Test fun scoreOgKategori() {
        // 1 t lett + 30 min høy på 8 t: (60 + 60) / 480 · 100
        assertEquals(25.0, ScoreCalc.score(3_600_000, 1_800_000, 0, 8 * 3_600_000L), 1e-9)
        // A duration of zero gives 0.0 instead of dividing by zero.
        assertEquals(0.0, ScoreCalc.score(1_000, 1_000, 1_000, 0), 0.0)
        assertEquals(
            listOf(ScoreCalc.Kategori.STILLE, ScoreCalc.Kategori.MILD, ScoreCalc.Kategori.MODERAT,
                ScoreCalc.Kategori.ALVORLIG, ScoreCalc.Kategori.EPISK),
            listOf(9.99, 10.0, 25.0, 50.0, 100.0).map { ScoreCalc.kategori(it) },
        )
        // Andelen regnes av målt tid: 1 t snorking på 4 t målt (5 t minus 1 t pause).
        val natt = Night(dateKey = "2026-03-01", startTime = 0, durationMs = 5 * 3_600_000L,
            pausetMs = 3_600_000L, lightMs = 1_800_000L, epicMs = 1_800_000L)
        assertEquals(25.0, ScoreCalc.snorkeProsent(natt), 1e-9)
    }

    /** En enkelt snorkebøtte teller som stille, også i timeblokkene; to på rad teller. */
    @Test fun enkeltbotteTellerIkke() {
        val samples = listOf(sample(0, 0), sample(10, 3), sample(20, 0), sample(30, 2), sample(40, 1), sample(50, 0))
        // With a 10 s step, the level 3 at t=10 has quiet neighbours and becomes 0. The 2 at t=30
        // and the 1 at t=40 are neighbours, so both stay.
        assertEquals(listOf(0, 0, 0, 2, 1, 0), Snorketid.nivaaer(samples, 10))
        // Rekkefølgen i lista følges, naboene finnes på tid.
        assertEquals(listOf(1, 0, 2), Snorketid.nivaaer(listOf(samples[4], samples[1], samples[3]), 10))
        val f = Snorketid.fordeling(samples, 10)
        // Six 10 s samples: quiet at 0, 10, 20 and 50 is 40 s, light at 40 is 10 s, high at 30 is
        // 10 s, and snoring is 20 s.
        assertEquals(listOf(40_000L, 10_000L, 10_000L, 0L, 20_000L), listOf(f.stilleMs, f.lettMs, f.hoyMs, f.episkMs, f.snorkMs))
        // All samples fall inside the first hour, so there is exactly one block.
        val blokk = Nattanalyse.timeForTime(samples, 0L, 10).single()
        assertEquals(f.snorkMs, blokk.snorkeMs)
    }

    /** Troverdige pauser er 10–90 s; raten er 0 under en halv time; «mange» fra 5 per time. */
    @Test fun pausegrenser() {
        val pauser = listOf(9, 10, 90, 91).map { Pustepause(nightId = 1, startSec = 0, varighetSek = it, gispDb = 60f) }
        assertEquals(listOf(10, 90), Pusteopphold.troverdige(pauser).map { it.varighetSek })
        // 1,799,999 ms is 1 ms short of half an hour.
        assertEquals(0.0, Pusteopphold.perTime(5, 1_799_999), 0.0)
        // The summary counts all four pauses, including 9 and 91, so the longest is 91 and the
        // rate is 4 / 2 h = 2.0.
        assertEquals(Pusteopphold.Oppsummering(4, 91, 2.0), Pusteopphold.oppsummer(pauser, 2 * 3_600_000L))
        val natt = Night(dateKey = "2026-03-01", startTime = 0, durationMs = 2 * 3_600_000L, pauseCount = 10)
        // 10 pauses over 2 h is 5 per hour, which counts as many; 9 pauses is 4.5 and does not.
        assertTrue(Pusteopphold.erMange(natt))
        assertFalse(Pusteopphold.erMange(natt.copy(pauseCount = 9)))
    }

    /** I lader bare når batteriets siste kringkasting sier at strømmen er koblet til. */
    @Test fun lading() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // No battery broadcast has been sent yet, so the state is not charging.
        assertFalse(Lading.erILader(app))
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        assertTrue(Lading.erILader(app))
        // A plugged value of 0 means not charging.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        assertFalse(Lading.erILader(app))
    }
}
