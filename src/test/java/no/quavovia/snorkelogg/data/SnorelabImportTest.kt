/*
 * Checks SnoreLab CSV import from parsing to deletion. SnorelabImport.analyser turns the export
 * text into counts and rows. Repository.importerSnorelab stores the new nights together with their
 * linked remedies and factors, and slettImporterte removes those nights again. A file without the
 * SnoreLab layout must be rejected with a string-resource reason. The database is dropped after
 * each test, so rows never carry over between tests.
 */
package no.quavovia.snorkelogg.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SnorelabImportTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val repo = Repository(ctx)

    @After fun lukk() = glemDatabase(ctx)

    /**
     * The export starts with two lines, a title and the device name, followed by the column row.
     * The first data row is complete, the second has only start, monitoring time and percentage,
     * and the last row cannot be parsed. The quotes keep "Nasal strips, Mouth tape" together as
     * one Remedies field.
     */
    private val csv = """
        SnoreLab export
        Min telefon
        Start Time,End Time,Time Monitoring,Time Snoring,Snoring Percentage,Mild Snoring Percentage,Loud Snoring Percentage,Epic Snoring Percentage,Remedies,Factors,Notes
        2026-03-01 23:00:00,2026-03-02 07:00:00,08:00:00,01:00:00,12.5,50,30,20,"Nasal strips, Mouth tape",Alcohol,God natt
        2026-03-02 23:10:00,,07:00:00,,10,,,,,,
        tull,,,
    """.trimIndent()

    @Test fun analyseOgImport() = runBlocking {
        // The second row's date is passed as already stored. The expected counts are then two rows
        // found, one of them already present, one invalid row, and the device name from the second
        // line, so only one night gets imported.
        val analyse = SnorelabImport.analyser(csv, setOf("2026-03-02"))
        assertEquals(listOf(2, 1, 1, "Min telefon"), listOf(analyse.funnet, analyse.finnesFra, analyse.ugyldige, analyse.enhet))
        assertEquals(1, repo.importerSnorelab(analyse))

        val natt = repo.nightDao.alleFerdigeListe().single()
        // Worked numbers: 8 h monitoring minus 1 h snoring leaves 7 h quiet. The 1 h of snoring
        // (3_600_000 ms) split 50/30/20 gives 1_800_000, 1_080_000 and 720_000 ms.
        assertEquals(listOf("2026-03-01", 8 * 3_600_000L, 7 * 3_600_000L, 1_800_000L, 1_080_000L, 720_000L, "God natt", "snorelab"),
            listOf(natt.dateKey, natt.durationMs, natt.quietMs, natt.lightMs, natt.loudMs, natt.epicMs, natt.notes, natt.kilde))
        // The Remedies field splits on its comma into two entries of kind "tiltak", while the
        // Factors field gives a "faktor".
        val koblet = repo.remedyDao.alleNaa().filter { it.id in repo.remedyDao.remedyIderForNattNaa(natt.id) }
        assertEquals(setOf("Nasal strips" to "tiltak", "Mouth tape" to "tiltak", "Alcohol" to "faktor"),
            koblet.map { it.name to it.kind }.toSet())

        // Returns the number of nights removed, here the single imported one.
        assertEquals(1, repo.slettImporterte())
        assertEquals(0, repo.nightDao.alleFerdigeListe().size)
    }

    @Test fun ukjentFilAvvises() {
        val feil = assertThrows(SnorelabImport.UgyldigFil::class.java) {
            SnorelabImport.analyser("navn,alder\nOla,40\n", emptySet())
        }
        // The rejection carries a string resource id rather than text, and the test compares that
        // id.
        assertEquals(R.string.import_feil_ikke_snorelab, feil.grunn)
    }
}
