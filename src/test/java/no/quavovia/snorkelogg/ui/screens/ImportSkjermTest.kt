/*
 * Drives the import screen through the real UI. It accepts terms, opens «Mer», the import entry
 * and the file picker, then answers the picker with a CSV file from the cache directory through
 * Robolectric's activity shadow. A valid SnoreLab export should offer to import two nights and
 * store both of them. An unknown file should show the error title instead. The activity and
 * database are closed after each test.
 */
package no.quavovia.snorkelogg.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.MainActivity
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Repository
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.util.Sprak
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Import fra «Mer» → «Importer netter»: fila velges i filvelgeren, analyseres og importeres. */
@RunWith(AndroidJUnit4::class)
class ImportSkjermTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun rydd() {
        scenario.close()
        glemDatabase(ctx)
    }

    /**
     * Counts matching nodes instead of asserting, so it can be polled inside waitUntil without
     * failing while the text is absent.
     */
    private fun finnes(t: String) = compose.onAllNodes(hasText(t)).fetchSemanticsNodes().isNotEmpty()

    private fun trykk(t: String) {
        // performScrollToNode throws until the target is composed, so the scroll is retried for up
        // to 5 s before clicking.
        compose.waitUntil(5_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(t)) }.isSuccess }
        compose.onNodeWithText(t).performClick()
    }

    /** Åpner importskjermen og svarer filvelgeren med en fil med [innhold]. */
    private fun velgFil(innhold: String) {
        Prefs(ctx).vilkaarGodtatt = 3
        Sprak.lagre(ctx, Sprak.ENGELSK)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(ctx.getString(R.string.fane_mer)).performClick()
        trykk(ctx.getString(R.string.mer_import))
        trykk(ctx.getString(R.string.import_velg_fil_knapp))
        val fil = File(ctx.cacheDir, "eksport.csv").apply { writeText(innhold) }
        scenario.onActivity { a ->
            val skygge = shadowOf(a)
            // Takes the picker launch recorded as an activity-for-result request and answers it
            // with RESULT_OK and the file's Uri.
            val forespørsel = skygge.nextStartedActivityForResult
            skygge.receiveResult(forespørsel.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(fil)))
        }
    }

    @Test fun snorelabFilAnalyseresOgImporteres() {
        velgFil(
            """
            SnoreLab export
            Min telefon
            Start Time,End Time,Time Monitoring,Time Snoring,Snoring Percentage,Mild Snoring Percentage,Loud Snoring Percentage,Epic Snoring Percentage,Remedies,Factors,Notes
            2026-03-01 23:00:00,2026-03-02 07:00:00,08:00:00,01:00:00,12.5,50,30,20,Mouth tape,Alcohol,God natt
            2026-03-02 23:10:00,,07:00:00,,10,,,,,,
            """.trimIndent(),
        )
        // The database starts empty, so both rows are new and the button offers to import 2.
        trykk(ctx.getString(R.string.import_knapp, 2))
        compose.waitUntil(5_000) { finnes(ctx.getString(R.string.import_ferdig_tekst, 2)) }
        val netter = runBlocking { Repository(ctx).nightDao.alleFerdigeListe() }
        // Sorted so the check does not depend on the order the query returns.
        assertEquals(listOf("2026-03-01", "2026-03-02"), netter.map { it.dateKey }.sorted())
    }

    @Test fun ukjentFilGirFeilmelding() {
        velgFil("navn,alder\nOla,40\n")
        // waitUntil fails the test if the error title does not appear within 5 s.
        compose.waitUntil(5_000) { finnes(ctx.getString(R.string.import_feil_tittel)) }
    }
}
