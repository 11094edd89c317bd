/*
 * Runs once, guarded by a Prefs flag. For each finished, non-imported night that has stored
 * samples, it recomputes the snore and quiet split with Snorketid.fordeling. It writes back only
 * the nights whose totals changed, with a fresh score and marked unsynced. If any night changed,
 * the app schedules a sync.
 */
package no.quavovia.snorkelogg.data

import android.content.Context
import no.quavovia.snorkelogg.SnorkeApp
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Snorketid

/**
 * Regner én gang snorketid og stille tid på nytt fra de lagrede målingene for alle ferdige,
 * ikke-importerte netter, og oppdaterer netter der fordelingen har endret seg.
 */
object Etterregning {
    suspend fun omregnSnorketid(context: Context) {
        val prefs = Prefs(context)
        // The flag is set only after the loop finishes, so an exception midway means the whole
        // pass runs again on the next call.
        if (prefs.snorketidOmregnet) return
        val db = SnorkeDatabase.hent(context)
        val dao = db.nightDao()
        var endret = 0
        dao.alleFerdigeListe().forEach { natt ->
            if (natt.erImportert) return@forEach
            val maalinger = db.sampleDao().forNatt(natt.id)
            if (maalinger.isEmpty()) return@forEach
            val fordeling = Snorketid.fordeling(maalinger, 10)
            val forrigeSnork = natt.lightMs + natt.loudMs + natt.epicMs
            // Only the total snore time and the quiet time are compared; a shift among light, loud
            // and epic that keeps the same total leaves the night unchanged.
            if (fordeling.snorkMs == forrigeSnork && fordeling.stilleMs == natt.quietMs) return@forEach
            dao.update(natt.copy(
                quietMs = fordeling.stilleMs,
                lightMs = fordeling.lettMs,
                loudMs = fordeling.hoyMs,
                epicMs = fordeling.episkMs,
                snoreScore = ScoreCalc.score(fordeling.lettMs, fordeling.hoyMs, fordeling.episkMs, natt.maaltMs),
                synced = false,
            ))
            endret++
        }
        prefs.snorketidOmregnet = true
        // The cast is optional, so if the application context is not a SnorkeApp, no sync is
        // scheduled.
        if (endret > 0) (context.applicationContext as? SnorkeApp)?.planleggSynk()
    }
}
