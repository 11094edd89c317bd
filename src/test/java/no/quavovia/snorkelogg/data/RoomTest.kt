/*
 * Tests SnorkeDatabase's Room schema. A hand-built version-1 SQLite file is opened through hent,
 * so every migration to version 8 runs on real rows. A round trip through each DAO uses a distinct
 * value in every field, so a swapped column or bound parameter changes the result. glemDatabase
 * after each test forgets the shared instance.
 */
package no.quavovia.snorkelogg.data

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Room uten annotasjonsprosessor: migrasjonene til v8 og hver DAO-implementasjon mot skjemaet. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class RoomTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @After fun lukk() = glemDatabase(ctx)

    /** En fil i v1-skjemaet (ren SQLite) åpnes gjennom MIGRASJON_1_2 … 7_8 og beholder radene. */
    @Test fun v1FilMigreresTil8() = runBlocking {
        // Writes snorkelogg.db directly in the app's database folder, creating the folder first
        // since a fresh Robolectric app directory may lack it. use closes the file before Room
        // opens it.
        SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("snorkelogg.db").apply { parentFile!!.mkdirs() }, null).use { v1 ->
            listOf(
                "CREATE TABLE night (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, dateKey TEXT NOT NULL, startTime INTEGER NOT NULL, endTime INTEGER, durationMs INTEGER NOT NULL, snoreScore REAL NOT NULL, quietMs INTEGER NOT NULL, lightMs INTEGER NOT NULL, loudMs INTEGER NOT NULL, epicMs INTEGER NOT NULL, episodeCount INTEGER NOT NULL, avgDb REAL NOT NULL, maxDb REAL NOT NULL, baselineDb REAL NOT NULL, restRating INTEGER, notes TEXT, weightKg REAL, synced INTEGER NOT NULL, finished INTEGER NOT NULL)",
                "CREATE INDEX index_night_dateKey ON night (dateKey)",
                "CREATE TABLE sample (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, nightId INTEGER NOT NULL, tSec INTEGER NOT NULL, avgDb REAL NOT NULL, maxDb REAL NOT NULL, level INTEGER NOT NULL, FOREIGN KEY(nightId) REFERENCES night(id) ON DELETE CASCADE)",
                "CREATE INDEX index_sample_nightId ON sample (nightId)",
                "CREATE TABLE episode (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, nightId INTEGER NOT NULL, startSec INTEGER NOT NULL, durationSec INTEGER NOT NULL, peakDb REAL NOT NULL, level INTEGER NOT NULL, clipFile TEXT, FOREIGN KEY(nightId) REFERENCES night(id) ON DELETE CASCADE)",
                "CREATE INDEX index_episode_nightId ON episode (nightId)",
                "CREATE TABLE remedy (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, kind TEXT NOT NULL, icon TEXT NOT NULL, builtIn INTEGER NOT NULL, active INTEGER NOT NULL, sortOrder INTEGER NOT NULL, note TEXT)",
                "CREATE TABLE night_remedy (nightId INTEGER NOT NULL, remedyId INTEGER NOT NULL, detail TEXT, PRIMARY KEY(nightId, remedyId), FOREIGN KEY(nightId) REFERENCES night(id) ON DELETE CASCADE, FOREIGN KEY(remedyId) REFERENCES remedy(id) ON DELETE CASCADE)",
                "CREATE INDEX index_night_remedy_remedyId ON night_remedy (remedyId)",
                "INSERT INTO night VALUES (5, '2025-01-02', 1000, 9000, 8000, 33.5, 1, 2, 3, 4, 6, 41.5, 70.5, 30.5, 4, 'notat', 80.5, 1, 1)",
                "INSERT INTO sample VALUES (1, 5, 10, 40.5, 50.5, 2)",
                "INSERT INTO episode VALUES (1, 5, 10, 30, 60.5, 3, 'k.wav')",
                "INSERT INTO remedy VALUES (1, 'Munntape', 'tiltak', 'tape', 1, 1, 2, NULL)",
                "INSERT INTO night_remedy VALUES (5, 1, NULL)",
            ).forEach(v1::execSQL)
            // user_version 1 makes Room treat the file as version 1 and run every migration from
            // there.
            v1.version = 1
        }

        // The first DAO call below opens the file and runs the migrations.
        val db = SnorkeDatabase.hent(ctx)
        // Columns added after v1 must take the Night defaults, and each v1 value must come back in
        // its own field.
        assertEquals(Night(id = 5, dateKey = "2025-01-02", startTime = 1000, endTime = 9000, durationMs = 8000,
            snoreScore = 33.5, quietMs = 1, lightMs = 2, loudMs = 3, epicMs = 4, episodeCount = 6, avgDb = 41.5f,
            maxDb = 70.5f, baselineDb = 30.5f, restRating = 4, notes = "notat",
            weightKg = 80.5, synced = true, finished = true), db.nightDao().byId(5))
        // Ukjent stilling (-1) for gamle prøver; pausekolonnene fra MIGRASJON_5_6 står på 0.
        assertEquals(listOf(Sample(1, 5, 10, 40.5f, 50.5f, 2, -1)), db.sampleDao().forNatt(5))
        assertEquals("k.wav", db.episodeDao().klippForNatt(5).single().clipFile)
        assertEquals(listOf(1L), db.remedyDao().remedyIderForNattNaa(5))
        // Tabellene fra v4 og v6 finnes og tar imot rader.
        db.pauseDao().insertAll(listOf(Pustepause(nightId = 5, startSec = 1, varighetSek = 12, gispDb = 1f)))
        assertEquals(12, db.pauseDao().forNatt(5).single().varighetSek)
    }

    /** Én rundtur per DAO med ulike verdier i hvert felt, så en forbyttet kolonne eller binding synes. */
    @Test fun hverDaoSkriverOgLeserAlleKolonner() = runBlocking {
        val db = SnorkeDatabase.hent(ctx)
        // Every field gets its own value, 1 to 33 plus distinct strings and flags, so any column
        // read into the wrong property breaks equality.
        val natt = Night(dateKey = "2026-03-01", startTime = 1, endTime = 2, durationMs = 3, pausetMs = 4, snoreScore = 5.5,
            quietMs = 6, lightMs = 7, loudMs = 8, epicMs = 9, episodeCount = 10, avgDb = 11.5f, maxDb = 12.5f,
            baselineDb = 13.5f, pauseCount = 14, longestPauseSec = 15, restRating = 16, notes = "n", weightKg = 17.5,
            alertCount = 18, ryggMs = 19, sideMs = 20, mageMs = 21, ryggSnorkMs = 22, sideSnorkMs = 23, mageSnorkMs = 24,
            harKlokkedata = true, spo2Min = 25, spo2Snitt = 26.5f, spo2Under90Sek = 27, pulsMin = 28, pulsSnitt = 29,
            sovnDypMs = 30, sovnRemMs = 31, sovnLettMs = 32, sovnVaakenMs = 33, kilde = "k", synced = false, finished = true)
        val id = db.nightDao().insert(natt)
        assertEquals(natt.copy(id = id), db.nightDao().byId(id))

        val prover = listOf(Sample(nightId = id, tSec = 2, avgDb = 3.5f, maxDb = 4.5f, level = 1, stilling = 2),
            Sample(nightId = id, tSec = 1, avgDb = 5.5f, maxDb = 6.5f, level = 3, stilling = 0))
        db.sampleDao().insertAll(prover)
        // Samples come back ordered by tSec, the reverse of insertion order; ids are zeroed
        // because they are generated.
        assertEquals(prover.reversed(), db.sampleDao().forNattFlow(id).first().map { it.copy(id = 0) })

        val episode = Episode(nightId = id, startSec = 2, durationSec = 3, peakDb = 4.5f, level = 1)
        val eid = db.episodeDao().insert(episode)
        // settKlipp sets the clip name after insert, and topp with limit 1 returns the episode
        // with it.
        db.episodeDao().settKlipp(eid, "e.wav")
        assertEquals(listOf(episode.copy(id = eid, clipFile = "e.wav")), db.episodeDao().topp(id, 1))
        // Removing the clip reference leaves no episode in medKlipp.
        db.episodeDao().fjernKlippreferanse(eid)
        assertTrue(db.episodeDao().medKlipp().isEmpty())

        val tiltak = Remedy(name = "a", kind = "b", icon = "c", builtIn = true, active = false, sortOrder = 2, note = "d")
        val rid = db.remedyDao().upsert(tiltak)
        db.remedyDao().kobleTilNatt(NightRemedy(id, rid, "x"))
        // Å lagre et eksisterende tiltak igjen (f.eks. skjule det) beholder koblingene til nettene.
        assertEquals(-1L, db.remedyDao().upsert(tiltak.copy(id = rid)))
        assertEquals(listOf(tiltak.copy(id = rid)), db.remedyDao().alle().first())
        // The score row pairs the remedy with the linked night's snoreScore of 5.5.
        assertEquals(listOf(RemedyScoreRow(rid, "a", "b", "c", true, false, 2, "d", 5.5)), db.remedyDao().alleKoblingerMedScore())
        db.remedyDao().frakobleNatt(id, rid)
        // After frakobleNatt the night's remedy ids are empty.
        assertTrue(db.remedyDao().remedyIderForNatt(id).first().isEmpty())

        val okt = Treningsokt(dagKey = "2026-03-02", startTime = 1, varighetSek = 2, program = "p", fullfort = true,
            ovelserGjort = 3, ovelserTotalt = 4)
        val oid = db.treningDao().insert(okt)
        assertEquals(listOf(okt.copy(id = oid)), db.treningDao().alleNaa())
        // antallForDag counts sessions with that dagKey.
        assertEquals(1, db.treningDao().antallForDag("2026-03-02").first())

        val pause = Pustepause(nightId = id, startSec = 2, varighetSek = 3, gispDb = 4.5f)
        db.pauseDao().insertAll(listOf(pause))
        val pid = db.pauseDao().forNatt(id).single().id
        // settSpo2 changes only spo2Min; the rest of the pause must match what was inserted.
        db.pauseDao().settSpo2(pid, 88)
        assertEquals(listOf(pause.copy(id = pid, spo2Min = 88)), db.pauseDao().forNattFlow(id).first())

        val puls = Helsemaaling(nightId = id, tSec = 2, varighetSek = 3, type = Helsetype.PULS, verdi = 4.5f)
        db.helseDao().insertAll(listOf(puls, puls.copy(type = Helsetype.SPO2)))
        // Two rows differ only in type, and the filter must return the PULS one.
        assertEquals(listOf(puls), db.helseDao().forNattOgType(id, Helsetype.PULS).map { it.copy(id = 0) })
        db.helseDao().slettForNatt(id)
        // antall counts all rows, so zero means slettForNatt removed both.
        assertEquals(0, db.helseDao().antall())
    }
}
