/*
 * Tests HovedViewModel actions directly on a plain Application: tonight's remedy picks, the
 * last-sync text, saving weight and saving training sessions. Actions return jobs whose work runs
 * partly on Room threads and partly on the main looper. Job.vent therefore idles the Robolectric
 * main looper repeatedly until the job completes. The database is dropped after each test.
 */
package no.quavovia.snorkelogg.ui

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.KIND_REMEDY
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.util.Snorketrening
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class HovedViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val vm = HovedViewModel(app)

    @After fun lukk() = glemDatabase(app)

    /** Kjører hovedtråden til jobben er ferdig (Room svarer fra egne tråder). */
    private fun Job.vent() {
        // Up to 2000 rounds with 5 ms sleeps, roughly ten seconds, before the test fails.
        repeat(2_000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (isCompleted) return
            Thread.sleep(5)
        }
        error("jobben ble ikke ferdig")
    }

    @Test fun kveldensPlanVekslesOgHentesFraForrigeNatt() {
        // With no nights at all the message is melding_ingen_forrige.
        vm.plukkSomForrigeNatt().vent()
        assertEquals(app.getString(R.string.melding_ingen_forrige), vm.melding.value)

        val natt = runBlocking {
            val id = vm.repo.nightDao.insert(Night(dateKey = "2026-03-01", startTime = 1_000L, endTime = 9_000L, finished = true))
            val tiltak = vm.repo.remedyDao.upsert(Remedy(name = "Munntape", kind = KIND_REMEDY))
            id to tiltak
        }
        // A night now exists but has no remedies linked, so the message changes to
        // melding_forrige_tom.
        vm.plukkSomForrigeNatt().vent()
        assertEquals(app.getString(R.string.melding_forrige_tom), vm.melding.value)

        // Toggling updates the picked set at once, so no wait is needed. The first call adds the
        // id, the second removes it.
        vm.vekslTiltakIKveld(natt.second)
        assertEquals(setOf(natt.second), vm.plukketForIKveld.value)
        vm.vekslTiltakIKveld(natt.second)
        assertTrue(vm.plukketForIKveld.value.isEmpty())

        // Linking the remedy to the night lets plukkSomForrigeNatt copy it into tonight's set. The
        // message then carries the count 1 and the night's date key.
        runBlocking { vm.repo.settTiltakForNatt(natt.first, natt.second, true) }
        vm.plukkSomForrigeNatt().vent()
        assertEquals(setOf(natt.second), vm.plukketForIKveld.value)
        assertEquals(app.getString(R.string.melding_hentet, 1, "2026-03-01"), vm.melding.value)
    }

    @Test fun sisteSynkTekstUtenEllerMedUkjentUtfall() {
        val tom = app.getString(R.string.pluss_synk_status_tom)
        // An empty outcome and an unknown outcome both fall back to the "tom" text. "OK" uses the
        // detail "3" as the night count.
        vm.prefs.sisteSynkUtfall = ""
        assertEquals(tom, vm.sisteSynkTekst())
        vm.prefs.sisteSynkUtfall = "UKJENT"
        assertEquals(tom, vm.sisteSynkTekst())
        vm.prefs.sisteSynkUtfall = "OK"
        vm.prefs.sisteSynkDetalj = "3"
        assertEquals(app.getString(R.string.pluss_synk_ok, 3), vm.sisteSynkTekst())
    }

    @Test fun bareEnPositivVektHuskes() {
        val natt = runBlocking {
            val id = vm.repo.nightDao.insert(Night(dateKey = "2026-03-01", startTime = 1_000L, finished = true))
            vm.repo.nightDao.byId(id)!!
        }
        // 82.5 is stored on the night and remembered as sisteVekt. Saving null clears the night's
        // weight but keeps the remembered value.
        vm.lagreVekt(natt, 82.5).vent()
        assertEquals(82.5f, vm.prefs.sisteVekt)
        vm.lagreVekt(natt, null).vent()
        assertEquals(82.5f, vm.prefs.sisteVekt)
        assertEquals(null, runBlocking { vm.repo.nightDao.byId(natt.id)!!.weightKg })
    }

    @Test fun treningsoktLagresSomFullfortEllerAvbrutt() {
        val program = Snorketrening.Program.entries.first()
        // A run of 5 out of 5 shows the completed message. A run of 3 out of 5 shows the aborted
        // message with those two numbers.
        vm.lagreTreningsokt(program, 300, 5, 5).vent()
        assertEquals(app.getString(R.string.tren_okt_fullfort), vm.melding.value)
        vm.lagreTreningsokt(program, 120, 3, 5).vent()
        assertEquals(app.getString(R.string.tren_okt_avbrutt, 3, 5), vm.melding.value)

        // Sorting by duration puts the 120 s aborted session first and the 300 s completed one
        // second.
        val okter = runBlocking { vm.repo.treningDao.alleNaa() }.sortedBy { it.varighetSek }
        assertFalse(okter[0].fullfort)
        assertTrue(okter[1].fullfort)
    }
}
