/*
 * Runs one sync as a WorkManager job and turns the sync answer into success, retry or failure for
 * WorkManager.
 */
package no.quavovia.snorkelogg.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import no.quavovia.snorkelogg.data.Repository

/**
 * Synk i bakgrunnen: den samme synken som "Synk nå" ([Repository.utforSynk]). Ingen kontakt eller
 * serverfeil prøves igjen senere; en avvist eller ikke aktivert synk gir opp.
 */
class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // Builds a new Repository from the application context on every run.
        val svar = Repository(applicationContext).utforSynk()
        return when {
            // ok is checked first, so a successful answer is never retried, whatever its utfall.
            svar.ok -> Result.success()
            svar.utfall == ApiClient.Utfall.INGEN_KONTAKT || svar.utfall == ApiClient.Utfall.SERVERFEIL -> Result.retry()
            else -> Result.failure()
        }
    }
}
