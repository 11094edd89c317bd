/*
 * Tests Pluss status, night sync and app updates through HovedViewModel against Synktjener. The
 * tests drive that server with betal and publiser and read the nights it received from mottatt.
 * Setup resets WorkManager, waits for app startup and starts the server before the view model is
 * created. Most tests call a view-model action, wait for its job with vent, then check the user
 * message, preferences or server state. avslutt shuts the app down after each test.
 */
package no.quavovia.snorkelogg.sync

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.SnorkeApp
import no.quavovia.snorkelogg.avslutt
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.kjorSynkjobb
import no.quavovia.snorkelogg.nyWorkManager
import no.quavovia.snorkelogg.stubs.Synktjener
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.vent
import no.quavovia.snorkelogg.ventPaaOppstart
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Pluss, synk og oppdatering gjennom HovedViewModel mot tjenerens stand-in (stubs/Synktjener.kt). */
@RunWith(AndroidJUnit4::class)
class SynkTest {
    private val app = ApplicationProvider.getApplicationContext<SnorkeApp>()
    private lateinit var vm: HovedViewModel

    @Before fun start() {
        nyWorkManager(app)
        ventPaaOppstart(app)
        Synktjener.start()
        vm = HovedViewModel(app)
    }

    @After fun slutt() = avslutt(app)

    /**
     * Polls through the shared vent helper until the job has completed.
     */
    private fun Job.vent() = vent { isCompleted }

    /**
     * Inserts a finished night with fixed times and returns the new row id from insert.
     */
    private fun ferdigNatt(dato: String) = runBlocking {
        vm.repo.nightDao.insert(Night(dateKey = dato, startTime = 1_000L, endTime = 9_000L, finished = true))
    }

    /**
     * Nothing has been paid, so the plan stays "gratis" and no token is saved, but the time of the
     * check is still recorded.
     */
    @Test fun plussUtenBetalingErIkkeAktiv() {
        vm.sjekkPluss().vent()
        assertEquals(app.getString(R.string.pluss_ikke_aktiv), vm.melding.value)
        assertFalse(vm.prefs.plussAktiv)
        assertEquals("gratis", vm.prefs.plussPlan)
        assertEquals("", vm.prefs.synkToken)
        assertTrue(vm.prefs.sisteRettighetSjekk > 0)
    }

    /** Uten token sendes ingenting: tjeneren ville svart et kall uten token med 401 (AVVIST). */
    @Test fun synkUtenTokenErIkkeAktivert() {
        // Paying only makes a token available on the server. sjekkPluss is never called here, so
        // prefs holds no token and nothing is sent.
        Synktjener.betal("token")
        ferdigNatt("2026-03-01")
        vm.synkroniserNaa().vent()
        assertEquals(app.getString(R.string.pluss_synk_ikke_aktivert), vm.melding.value)
        assertTrue(Synktjener.mottatt.isEmpty())
    }

    /** Betalt Pluss gir token og synk med en gang; et feil token avvises. */
    @Test fun betaltPlussSynkerNatteneOgFeilTokenAvvises() {
        Synktjener.betal("token")
        val natt = ferdigNatt("2026-03-01")
        // sjekkPluss saves the token and then starts a sync by itself. That is why the test waits
        // for the success message for one night instead of waiting on a job.
        vm.sjekkPluss().vent()
        assertTrue(vm.prefs.plussAktiv)
        vent { vm.melding.value == app.getString(R.string.pluss_synk_ok, 1) }
        assertEquals(listOf("2026-03-01"), Synktjener.mottatt.map { it.getString("dato") })
        assertTrue(runBlocking { vm.repo.nightDao.byId(natt)!!.synced })
        assertTrue(vm.prefs.sisteSynk > 0)

        // With a wrong token the server rejects the sync, and mottatt still holds only the first
        // night.
        vm.prefs.synkToken = "feil"
        ferdigNatt("2026-03-02")
        vm.synkroniserNaa().vent()
        assertEquals(app.getString(R.string.pluss_synk_avvist), vm.melding.value)
        assertEquals(1, Synktjener.mottatt.size)
    }

    /** Utløpet lagres i epoch-sekunder, slik Pluss-skjermen viser det med Format.dato: 30 dager fram. */
    @Test fun betaltPlussUtloperOmTrettiDager() {
        Synktjener.betal("token")
        vm.sjekkPluss().vent()
        // Dividing by 1000 gives epoch seconds, the unit plussUtlop uses, and 30 * 86_400 s is 30
        // days. Comparing formatted dates keeps a second's drift between server and test from
        // failing the check.
        assertEquals(Format.dato(System.currentTimeMillis() / 1000 + 30 * 86_400L), Format.dato(vm.prefs.plussUtlop))
    }

    /** Synkjobben gir opp når tjeneren avviser tokenet, og lykkes med det rette. */
    @Test fun synkjobbenMotTjeneren() {
        Synktjener.betal("token")
        ferdigNatt("2026-03-01")
        vm.prefs.synkToken = "feil"
        // kjorSynkjobb returns the worker's final state. A rejected token ends the job as FAILED,
        // and the right token ends it as SUCCEEDED with the one night sent.
        assertEquals(WorkInfo.State.FAILED, kjorSynkjobb(app))
        vm.prefs.synkToken = "token"
        assertEquals(WorkInfo.State.SUCCEEDED, kjorSynkjobb(app))
        assertEquals(1, Synktjener.mottatt.size)
    }

    /** Den publiserte versjonskoden sammenlignes med appens egen, 21100 ("2.11.0"). */
    @Test fun oppdateringSammenlignesMedAppensVersjon() {
        // With nothing published the view model reports om_ingen_publisert.
        vm.sjekkOppdatering().vent()
        assertEquals(app.getString(R.string.om_ingen_publisert), vm.oppdatering.value)
        for ((kode, tekst) in listOf(
            21200 to app.getString(R.string.om_versjon_klar, "2.12.0", "2026-12-01"),
            21100 to app.getString(R.string.om_oppdatert),
            21000 to app.getString(R.string.om_nyere),
        )) {
            // The version name comes from the code: 21200 / 100 = 212, and 212 % 100 = 12, giving
            // "2.12.0". A higher, equal and lower code than the app's own should give the klar,
            // oppdatert and nyere texts.
            Synktjener.publiser("2.${kode / 100 % 100}.0", kode, byteArrayOf(1))
            vm.sjekkOppdatering().vent()
            assertEquals(tekst, vm.oppdatering.value)
        }
    }

    /** Feil SHA-256 avvises; ellers lastes APK-en ned med framdrift og installeres gjennom FileProvider. */
    @Test fun nedlastingOgInstallasjon() {
        // The content cycles through all byte values, so its SHA-256 can be checked against the
        // downloaded file.
        val apk = ByteArray(300_000) { it.toByte() }
        Synktjener.publiser("2.12.0", 21200, apk)
        vm.sjekkOppdatering().vent()
        // Same version data as published, but with a hash the test expects lastNed to reject as
        // SIGNATUR.
        val feilSha = ApiClient.Versjon("2.12.0", 21200, vm.prefs.nyesteVersjonUrl, "2026-12-01", apk.size.toLong(), "0".repeat(64))
        assertEquals(Oppdatering.Tilstand.Feil(Oppdatering.Grunn.SIGNATUR), Oppdatering.lastNed(app, feilSha) { _, _ -> })

        val sett = mutableListOf<Oppdatering.Tilstand>()
        // The Unconfined collector records every emitted state, including intermediate Laster
        // states. The list is synchronized because emissions may arrive on other threads.
        val samler = CoroutineScope(Dispatchers.Unconfined).launch { vm.nedlasting.collect { synchronized(sett) { sett += it } } }
        vm.lastNedOppdatering().vent()
        samler.cancel()
        // At least one progress state must report a byte count between 1 and the file size.
        assertTrue("$sett", synchronized(sett) { sett.any { it is Oppdatering.Tilstand.Laster && it.hentet in 1..apk.size } })
        val fil = (vm.nedlasting.value as Oppdatering.Tilstand.Klar).fil
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(apk), MessageDigest.getInstance("SHA-256").digest(fil.readBytes()))

        // Installing must start an activity whose data is a content URI under the app's
        // FileProvider authority, with read permission granted. Either the VIEW or the
        // INSTALL_PACKAGE action is accepted.
        assertTrue(Oppdatering.installer(app, fil))
        val start = shadowOf(app).nextStartedActivity
        assertTrue(start.action == Intent.ACTION_VIEW || start.action == Intent.ACTION_INSTALL_PACKAGE)
        assertEquals("content", start.data!!.scheme)
        assertEquals("no.quavovia.snorkelogg.fileprovider", start.data!!.authority)
        assertTrue(start.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
