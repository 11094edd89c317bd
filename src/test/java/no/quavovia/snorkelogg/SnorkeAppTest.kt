package no.quavovia.snorkelogg

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.util.Calendar
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.audio.Klippmappe
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.stubs.Synktjener
import no.quavovia.snorkelogg.sync.SyncWorker
import no.quavovia.snorkelogg.util.Paaminnelser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric starter ikke manifestets InitializationProvider, og WorkManager blir i JVM-en fra test
 * til test: hver test gir appen sin egen, før oppstartens IO-steg (etter databasestegene) når dit.
 */
internal fun nyWorkManager(app: Context) = WorkManagerImpl.setDelegate(
    WorkManagerImpl(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
)

/** Kjører hovedtråden til [ferdig] er sann, i høyst 30 sekunder (første oppstart i JVM-en tar rundt ti). */
internal fun vent(ferdig: () -> Boolean) {
    repeat(6_000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ferdig()) return
        Thread.sleep(5)
    }
    error("ble ikke ferdig")
}

/** Oppstartens IO-steg er ferdige når det siste har lagt inn den periodiske synken. */
internal fun ventPaaOppstart(app: Context) = vent {
    WorkManager.getInstance(app).getWorkInfosForUniqueWork("snork-synk").get().any { !it.state.isFinished }
}

/** Stanser appens arbeid og glemmer databasen, så ingenting fra denne testen rører den neste. */
internal fun avslutt(app: Context) {
    WorkManager.getInstance(app).cancelAllWork().result.get()
    glemDatabase(app)
}

/** Kjører [SyncWorker] én gang gjennom WorkManager: ferdig, eller lagt i kø igjen for et nytt forsøk. */
internal fun kjorSynkjobb(app: Context): WorkInfo.State {
    val jobb = OneTimeWorkRequestBuilder<SyncWorker>().build()
    val wm = WorkManager.getInstance(app).apply { enqueue(jobb) }
    var info: WorkInfo? = null
    vent {
        info = wm.getWorkInfoById(jobb.id).get()
        info!!.state.isFinished || (info!!.state == WorkInfo.State.ENQUEUED && info!!.runAttemptCount > 0)
    }
    return info!!.state
}

@RunWith(AndroidJUnit4::class)
class SnorkeAppTest {
    private val app = ApplicationProvider.getApplicationContext<SnorkeApp>()
    private val db get() = SnorkeDatabase.hent(app)

    @Before fun start() {
        nyWorkManager(app)
        ventPaaOppstart(app)
    }

    @After fun slutt() = avslutt(app)

    /** Standardtiltakene legges inn; en ny start fullfører en uferdig natt og rydder bort gamle og foreldreløse klipp. */
    @Test fun oppstartenGjorDatabasenKlarOgKoerSynken() = runBlocking {
        assertTrue(db.remedyDao().antall() > 0)

        val natt = db.nightDao().insert(Night(dateKey = "2026-03-01", startTime = 1_000L))
        db.sampleDao().insertAll((0 until 12).map { Sample(nightId = natt, tSec = it * 10, avgDb = 40f, maxDb = 50f, level = 0) })
        val gammel = Klippmappe.fil(app, "gammel.wav").apply { writeText("x"); setLastModified(1_000L) }
        val foreldrelos = Klippmappe.fil(app, "ukjent.wav").apply { writeText("x") }
        val ep = db.episodeDao().insert(Episode(nightId = natt, startSec = 0, durationSec = 10, peakDb = 70f, level = 2, clipFile = gammel.name))
        WorkManager.getInstance(app).cancelUniqueWork("snork-synk").result.get()

        app.onCreate()
        ventPaaOppstart(app)

        assertTrue(db.nightDao().byId(natt)!!.finished)
        assertFalse(gammel.exists())
        assertFalse(foreldrelos.exists())
        assertNull(db.episodeDao().medKlipp().find { it.id == ep })
    }

    /** Av som standard (også ladepåminnelsen); påslått går leggetidsalarmen daglig 22:30 og varsler. */
    @Test fun leggetidspaaminnelsenPlanleggesNaarDenErPaaOgVarsler() {
        val alarmer = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(alarmer.scheduledAlarms.isEmpty())

        Prefs(app).paaminnelsePaa = true
        Paaminnelser.planlegg(app)
        val leggetid = alarmer.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == Paaminnelser.LEGGETID }
        val tid = Calendar.getInstance().apply { timeInMillis = leggetid.triggerAtTime }
        assertEquals(22 * 60 + 30, tid[Calendar.HOUR_OF_DAY] * 60 + tid[Calendar.MINUTE])
        assertEquals(AlarmManager.INTERVAL_DAY, leggetid.interval)

        alarmer.fireAlarm(leggetid)
        shadowOf(Looper.getMainLooper()).idle()
        val varsel = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(Paaminnelser.KANAL, varsel.channelId)
        assertEquals(app.getString(R.string.paam_varsel_leggetid_tittel), varsel.extras.getString(Notification.EXTRA_TITLE))
    }

    /** Ingenting å sende er en suksess; uten kontakt med tjeneren prøver jobben igjen senere. */
    @Test fun synkjobbenLykkesUtenNoeAaSendeOgPrOverIgjenUtenKontakt() {
        assertEquals(WorkInfo.State.SUCCEEDED, kjorSynkjobb(app))

        Synktjener.start()
        Synktjener.nede = true
        Prefs(app).synkToken = "token"
        runBlocking { db.nightDao().insert(Night(dateKey = "2026-03-01", startTime = 1_000L, endTime = 9_000L, finished = true)) }
        assertEquals(WorkInfo.State.ENQUEUED, kjorSynkjobb(app))
        assertEquals("INGEN_KONTAKT", Prefs(app).sisteSynkUtfall)
    }
}
