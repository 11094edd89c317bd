/*
 * Launches MainActivity through ActivityScenario to check the home screen and the welcome flow for
 * accepting terms. start stores the accepted terms version and English language before launching.
 * vis scrolls the scrollable container to a text and asserts that it is displayed. Cleanup waits
 * until startup's IO work has set snorketidOmregnet before closing the activity and the database.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import no.quavovia.snorkelogg.MainActivity
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.util.Sprak
import no.quavovia.snorkelogg.vent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Hjem og velkomst, slik MainActivity og AppNav viser dem. */
@RunWith(AndroidJUnit4::class)
class HjemSkjermTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun rydd() {
        // Oppstartens IO-steg (standardtiltakene først) må bli ferdige før databasen lukkes.
        vent { Prefs(ctx).snorketidOmregnet }
        scenario.close()
        glemDatabase(ctx)
    }

    private fun start(godtatt: Int) {
        // As the tests show, start(3) opens on the home screen and start(0) on the welcome screen.
        Prefs(ctx).vilkaarGodtatt = godtatt
        // English is saved before launch, so the texts looked up through ctx match the ones
        // displayed.
        Sprak.lagre(ctx, Sprak.ENGELSK)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun vis(id: Int) {
        val t = ctx.getString(id)
        // Expects a single scrollable node on screen, and fails if the text cannot be reached by
        // scrolling.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(t))
        compose.onNodeWithText(t).assertIsDisplayed()
    }

    @Test fun hjemViserStartknappOgBerOmMikrofonen() {
        start(3)
        // Robolectric gir ingen mikrofontilgang: kortet som ber om den vises.
        vis(R.string.hjem_mikrofon_knapp)
        vis(R.string.hjem_start)
    }

    @Test fun vilkaarGodtasOgLagres() {
        start(0)
        val knapp = compose.onNodeWithText(ctx.getString(R.string.velkomst_start)).performScrollTo()
        // The start button stays disabled until the terms are accepted.
        knapp.assertIsNotEnabled()
        compose.onNodeWithText(ctx.getString(R.string.velkomst_godta)).performScrollTo().performClick()
        knapp.performClick()
        // Accepting stores VILKAAR_VERSJON as the accepted version.
        assertEquals(VILKAAR_VERSJON, Prefs(ctx).vilkaarGodtatt)
        vis(R.string.hjem_start)
    }
}
