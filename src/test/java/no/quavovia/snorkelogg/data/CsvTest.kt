/*
 * Checks the CSV export in two parts. First, csvCelle quotes cells and neutralises leading formula
 * characters. Second, a night with a linked remedy is exported by Repository.eksporterCsv,
 * recognised by EgenImport, and imported back as an equal night with the same remedy link.
 */
package no.quavovia.snorkelogg.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CsvTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val repo = Repository(ctx)

    @After fun lukk() = glemDatabase(ctx)

    @Test fun cellerSikres() {
        assertEquals("vanlig tekst", csvCelle("vanlig tekst"))
        // A cell starting with = after a space gets a leading apostrophe, and the space stays.
        assertEquals("' =SUM(A1)", csvCelle(" =SUM(A1)"))
        // A quote or semicolon wraps the cell in quotes, with inner quotes doubled.
        assertEquals("\"a\"\"b;c\"", csvCelle("a\"b;c"))
        // Both rules together: a leading - gets the apostrophe, and the newline is kept inside the
        // quotes.
        assertEquals("\"'-1\nx\"", csvCelle("-1\nx"))
    }

    /** Eksporten skrives og leses tilbake som appens eget format, og importen gir samme natt. */
    @Test fun eksportOgEgenImport() = runBlocking {
        val start = 1_772_406_000_000L
        val id = repo.nightDao.insert(Night(dateKey = "2026-03-01", startTime = start, endTime = start + 8 * 3_600_000L,
            durationMs = 8 * 3_600_000L, pausetMs = 600_000L, snoreScore = 20.0, lightMs = 1_800_000L,
            weightKg = 80.5, restRating = 4, notes = "=tull; \"sitat\"\nlinje", kilde = "snorelab", finished = true))
        val tiltak = repo.remedyDao.upsert(Remedy(name = "Munntape", kind = KIND_REMEDY))
        repo.remedyDao.kobleTilNatt(NightRemedy(id, tiltak))

        val linjer = repo.eksporterCsv().readLines()
        val hode = linjer[0].split(";")
        // The header must list csvKolonner's names in order. A file of exactly two lines shows the
        // notes' newline did not split the row.
        assertEquals(csvKolonner(Night(dateKey = "", startTime = 0L), "").map { it.first }, hode)
        assertEquals(2, linjer.size)
        val rad = linjer[1]
        // Notatet holdes i én celle, nøytralisert og sitert.
        assert(rad.endsWith(";\"'=tull, \"\"sitat\"\" linje\"")) { rad }
        // The text before the quoted notes cell splits cleanly on semicolons.
        val celler = rad.substringBeforeLast(";\"").split(";")
        assertEquals("Munntape", celler[hode.indexOf("tiltak")])
        assertEquals("", celler[hode.indexOf("rygg_min")])
        assertEquals("80.5", celler[hode.indexOf("vekt_kg")])

        val tekst = linjer.joinToString("\n")
        // With the night's start already registered, analyser reports the one row as existing.
        // With an empty set, it prepares the row for import.
        assertEquals(1, EgenImport.analyser(tekst, repo.registrerteStarter())!!.finnesFra)
        val analyse = EgenImport.analyser(tekst, emptySet())!!
        repo.slettNatt(id)
        // Importing after deleting the original writes back one night and relinks the same remedy
        // id.
        assertEquals(1, repo.importerSnorelab(analyse))
        val natt = repo.nightDao.alleFerdigeListe().single()
        assertEquals(listOf("2026-03-01", start, 8 * 3_600_000L, 600_000L, 20.0, 1_800_000L, 80.5, 4, "snorelab"),
            listOf(natt.dateKey, natt.startTime, natt.durationMs, natt.pausetMs, natt.snoreScore, natt.lightMs, natt.weightKg, natt.restRating, natt.kilde))
        assertEquals(listOf(tiltak), repo.remedyDao.remedyIderForNattNaa(natt.id))
    }
}
