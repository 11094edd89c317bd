/*
 * Launches MainActivity in English past the welcome screen and tests two subpages under «Mer»:
 * adding and deleting a remedy, and running a training session to the end. aapneFraMer writes
 * prefs and language before launch, then opens the tab and the wanted row. rydd closes the
 * activity first and then forgets the database, so the next test starts empty. Room writes land on
 * other threads, so results are awaited with waitUntil rather than asserted at once.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.MainActivity
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Repository
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.util.Snorketrening
import no.quavovia.snorkelogg.util.Sprak
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Undersider fra «Mer»: tiltak legges til og slettes, og en treningsøkt lagres. */
@RunWith(AndroidJUnit4::class)
class TiltakOgTreningTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set only in aapneFraMer, which both tests call, and closed in rydd.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun rydd() {
        scenario.close()
        glemDatabase(ctx)
    }

    private fun trykk(t: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(t))
        compose.onNodeWithText(t).performClick()
    }

    /** Starter appen forbi velkomsten og åpner raden [rad] under «Mer». */
    private fun aapneFraMer(rad: Int) {
        Prefs(ctx).vilkaarGodtatt = 3
        Sprak.lagre(ctx, Sprak.ENGELSK)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(ctx.getString(R.string.fane_mer)).performClick()
        trykk(ctx.getString(rad))
    }

    @Test fun nyttTiltakVisesOgSlettetForsvinner() {
        aapneFraMer(R.string.mer_tiltak)

        compose.onNodeWithContentDescription("Legg til").performClick()
        // The first text field on the add form is the name.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Neseplaster")
        compose.onNodeWithText("Lagre").performClick()
        // Room svarer fra egne tråder: rull til raden til den er kommet.
        compose.waitUntil(5_000) {
            runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("Neseplaster")) }.isSuccess
        }
        compose.onNodeWithText("Neseplaster").assertIsDisplayed()

        // Bare egne tiltak kan slettes, så det nye er det eneste med slett-knapp.
        compose.onNodeWithContentDescription("Slett").performClick()
        // Counting nodes with fetchSemanticsNodes returns false while the row remains, instead of
        // throwing.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Neseplaster")).fetchSemanticsNodes().isEmpty() }
    }

    /** En treningsøkt startes fra treningsskjermen, hoppes gjennom og lagres som fullført. */
    @Test fun oktenLagres() {
        aapneFraMer(R.string.mer_trening)
        val kort = Snorketrening.Program.KORT
        // The start button reads the start label, " · ", then the program's name.
        trykk("${ctx.getString(R.string.tren_start)} · ${ctx.getString(kort.navnRes)}")

        // «Neste» forbi hver øvelse; forbi den siste er økten ferdig.
        repeat(Snorketrening.steg(kort).size) {
            compose.onNodeWithText(ctx.getString(R.string.felles_neste)).performClick()
        }
        compose.onNodeWithText(ctx.getString(R.string.tren_godt_jobbet)).assertExists()
        // A separate Repository on the same context reads what the activity saved.
        val repo = Repository(ctx)
        compose.waitUntil(5_000) { runBlocking { repo.treningDao.alleNaa() }.isNotEmpty() }
        // single() fails unless exactly one session was saved.
        val okt = runBlocking { repo.treningDao.alleNaa() }.single()
        assertTrue(okt.fullfort)
        // The program is stored by its nokkel.
        assertEquals(kort.nokkel, okt.program)
    }
}
