/*
 * fullforUferdige goes through unfinished nights one by one. A night with fewer than 12 samples is
 * deleted. Any other night has its totals rebuilt from 10-second sample bins and is saved as
 * finished. ryddForeldreloseKlipp deletes every file in the clip folder whose name no episode's
 * clipFile refers to.
 */
package no.quavovia.snorkelogg.audio

import android.content.Context
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Snorketid

/**
 * Opprydding:
 *   - fullfører nattøkter som ikke ble avsluttet (eller sletter dem hvis de er for korte)
 *   - sletter klippfiler som ingen episode lenger peker på
 */
object Opprydding {

    suspend fun fullforUferdige(context: Context) {
        val db = SnorkeDatabase.hent(context)
        for (natt in db.nightDao().uferdige()) {
            val saml = db.sampleDao().forNatt(natt.id)
            if (saml.size < 12) { db.nightDao().slett(natt.id); continue }   // under ~2 min – søppel
            val binn = 10
            val fordeling = Snorketid.fordeling(saml, binn)
            val snitt = saml.sumOf { it.avgDb.toDouble() } / saml.size
            // The fold starts at 0f, so if every maxDb is negative the stored maximum is 0.
            val maks = saml.fold(0f) { m, s -> if (s.maxDb > m) s.maxDb else m }
            // Duration runs to the end of the last sample's bin, for example last tSec 3590 gives
            // (3590 + 10) * 1000 = 3 600 000 ms.
            val varighetMs = (saml.last().tSec + binn) * 1000L
            // Paused time is the span not covered by samples of 10 s each, for example 300 samples
            // in 3 600 000 ms leave 600 000 ms; it is floored at zero.
            val tomMs = (varighetMs - saml.size.toLong() * 10_000L).coerceAtLeast(0)
            val poeng = ScoreCalc.score(fordeling.lettMs, fordeling.hoyMs, fordeling.episkMs,
                saml.size.toLong() * 10_000L)
            db.nightDao().update(natt.copy(
                endTime = natt.startTime + varighetMs,
                durationMs = varighetMs,
                pausetMs = tomMs,
                snoreScore = poeng,
                quietMs = fordeling.stilleMs, lightMs = fordeling.lettMs, loudMs = fordeling.hoyMs, epicMs = fordeling.episkMs,
                avgDb = (snitt).toFloat(), maxDb = maks, finished = true,
            ))
        }
    }

    suspend fun ryddForeldreloseKlipp(context: Context) {
        val db = SnorkeDatabase.hent(context)
        val refererte = db.episodeDao().medKlipp().mapNotNull { it.clipFile }.toSet()
        // listFiles() returns null if the folder is missing or unreadable, and then nothing is
        // deleted.
        Klippmappe.mappe(context).listFiles()?.forEach { fil ->
            if (fil.name !in refererte) fil.delete()   // ukjent eller faderløst – bort
        }
    }
}
