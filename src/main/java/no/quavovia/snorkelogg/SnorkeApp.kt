/*
 * Sets up app-wide state when the process starts: it applies the chosen language, creates two
 * notification channels, schedules reminders, and then runs a fixed maintenance sequence on an IO
 * coroutine. That sequence seeds remedies, finishes leftover work, recalculates snore time,
 * removes orphaned and expired clips, and clears episode references to deleted clips. Only after
 * all of that does it register the periodic sync. planleggSynk is the public entry point for an
 * extra one-off sync, and it runs only when both the Pluss and sync preferences are on.
 */
package no.quavovia.snorkelogg

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import no.quavovia.snorkelogg.audio.Klippmappe
import no.quavovia.snorkelogg.audio.Opprydding
import no.quavovia.snorkelogg.data.Etterregning
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.data.Standardtiltak
import no.quavovia.snorkelogg.sync.SyncWorker
import no.quavovia.snorkelogg.util.Paaminnelser
import no.quavovia.snorkelogg.util.Sprak

class SnorkeApp : Application() {

    // Bakgrunnsarbeid ved oppstart kjøres på Dispatchers.IO.
    private val skop = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Valgt språk gjelder for hele appen.
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(Sprak.bruk(base))
    }

    override fun onCreate() {
        super.onCreate()
        lagVarselkanal()
        // Påminnelsene får sin egen varselkanal.
        Paaminnelser.lagVarselkanal(this)
        // Påminnelsene planlegges på nytt ved hver oppstart.
        Paaminnelser.planlegg(this)
        // The steps below run one after another off the main thread; if one throws, the remaining
        // steps, including the periodic sync registration, are not reached.
        skop.launch {
            val db = SnorkeDatabase.hent(this@SnorkeApp)
            // Legg inn standardtiltak hvis tabellen er tom.
            Standardtiltak.seedHvisTom(this@SnorkeApp, db.remedyDao())
            Opprydding.fullforUferdige(this@SnorkeApp)
            Etterregning.omregnSnorketid(this@SnorkeApp)
            Opprydding.ryddForeldreloseKlipp(this@SnorkeApp)
            // Slett klipp eldre enn valgt oppbevaringstid, og episodenes henvisninger til dem.
            val slettet = Klippmappe.ryddGamle(
                this@SnorkeApp,
                Prefs(this@SnorkeApp).klippOppbevaringDager,
            )
            // Only episodes that have a clip are checked; an episode's reference is cleared when
            // its clipFile appears in the collection returned by ryddGamle, so no episode keeps
            // pointing at a file that was just deleted.
            for (ep in db.episodeDao().medKlipp()) if (ep.clipFile in slettet) db.episodeDao().fjernKlippreferanse(ep.id)
            planleggPeriodiskSynk()
        }
    }

    /**
     * Channels are identified by the IDs "opptak" and "morgen"; creating them again on every start
     * keeps whatever settings the user has already chosen for them.
     */
    private fun lagVarselkanal() {
        // LOW = tilstedeværelse uten lyd. NB: når en kanal først er opprettet,
        // endrer ikke appen den — da gjelder brukerens egne valg i Innstillinger.
        val kanal = NotificationChannel(
            "opptak",
            getString(R.string.notif_channel_recording),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.notif_channel_recording_desc)
            setShowBadge(false)
            enableVibration(false)
            // A null sound keeps the channel silent, which matters most for the high-importance
            // morning channel below.
            setSound(null, null)
        }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(kanal)

        // Morgenkanalen har høy prioritet, men uten lyd og vibrasjon.
        val morgen = NotificationChannel(
            "morgen",
            getString(R.string.notif_channel_morgen),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = getString(R.string.notif_channel_morgen_desc)
            setShowBadge(false)
            enableVibration(false)
            setSound(null, null)
        }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(morgen)
    }

    /** Planlegger en engangs-synk når Pluss og synk er slått på. */
    fun planleggSynk() {
        val cfg = Prefs(this)
        // Returns without scheduling anything if either flag is off.
        if (!cfg.plussAktiv || !cfg.synkPaa) return
        val jobb = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // Plain enqueue is not unique, so each call adds another job; the CONNECTED constraint
        // holds it until a network is available.
        WorkManager.getInstance(this).enqueue(jobb)
    }

    private fun planleggPeriodiskSynk() {
        val jobb = PeriodicWorkRequestBuilder<SyncWorker>(6, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // With KEEP, an existing "snork-synk" job and its six-hour schedule are left unchanged, so
        // calling this on every start does not restart the interval.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "snork-synk",
            ExistingPeriodicWorkPolicy.KEEP,
            jobb
        )
    }
}
