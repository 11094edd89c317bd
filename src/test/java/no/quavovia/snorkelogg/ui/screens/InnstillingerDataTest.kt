/*
 * Drives the real MainActivity in English through Robolectric and checks that settings reached
 * from the «Mer» tab are stored and shown. Every test calls aapneMer first, which writes prefs and
 * language before launch so the activity starts with them. rydd then closes the scenario and
 * restores the JVM default locale captured when the test instance was built. Expected strings come
 * from tekst in a fixed locale, not the context's own, so they do not follow the app's language
 * switch. rullTil and trykk find a row by its text, scroll the scrollable container to it, then
 * click it.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Locale
import no.quavovia.snorkelogg.MainActivity
import no.quavovia.snorkelogg.R
import androidx.lifecycle.ViewModelProvider
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.stubs.Synktjener
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.util.Sprak
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Innstillingene gjennom appen: fra «Mer»-fanen til undersidene, slik AppNav kobler dem. */
// En høy skjerm, så radene som trykkes ligger helt innenfor bildet.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class InnstillingerDataTest {
    /**
     * An empty rule sets no content itself; it attaches to whatever activity ActivityScenario
     * launches in aapneMer.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val startLocale = Locale.getDefault()
    /**
     * Set only in aapneMer, and rydd closes it, so every test must call aapneMer or the teardown
     * fails on an uninitialised property.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun rydd() {
        scenario.close()
        Locale.setDefault(startLocale)
    }

    /** Starter appen på engelsk med vilkårene godtatt, og åpner «Mer». */
    private fun aapneMer() {
        // Written before launch, so MainActivity reads the accepted terms and English at start-up.
        Prefs(ctx).vilkaarGodtatt = 3
        Sprak.lagre(ctx, Sprak.ENGELSK)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(tekst(R.string.fane_mer)).performClick()
    }

    private fun tekst(id: Int, locale: Locale = Locale.ENGLISH): String =
        ctx.createConfigurationContext(Configuration().apply { setLocale(locale) }).getString(id)

    /**
     * onNode needs exactly one scrollable node on screen; it fails with none or several.
     */
    private fun rullTil(t: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(t))

    private fun trykk(t: String) {
        rullTil(t)
        compose.onNodeWithText(t).performClick()
    }

    /** Venter til teksten finnes på skjermen (svaret kommer fra tjeneren på en annen tråd). */
    private fun ventPaa(t: String) = compose.waitUntil(10_000) { runCatching { rullTil(t) }.isSuccess }

    @Test fun spraakvalgLagresOgSkjermenKommerPaaBokmaal() {
        aapneMer()
        trykk(tekst(R.string.mer_sprak))
        // The language option is clicked without scrolling, so it must already be visible.
        compose.onNodeWithText(Sprak.navn(Sprak.NORSK, "")).performClick()
        compose.waitForIdle()
        assertEquals(Sprak.NORSK, Sprak.lagret(ctx))
        // The title is looked up in the nb locale, so finding it shows that the screen now renders
        // Bokmål.
        compose.onNodeWithText(tekst(R.string.sprak_tittel, Locale("nb"))).assertIsDisplayed()
    }

    @Test fun femJaIApneskjemaetGirHoyRisiko() {
        aapneMer()
        trykk(tekst(R.string.mer_apne))
        val ja = listOf(R.string.apne_sp_snorking, R.string.apne_sp_trett, R.string.apne_sp_observert,
            R.string.apne_sp_blodtrykk, R.string.apne_sp_alder)
        ja.forEach { trykk(tekst(it)) }
        // Svarene leses fra skjermens egen view model, den som lagret dem.
        scenario.onActivity { a ->
            val lagret = ViewModelProvider(a)[HovedViewModel::class.java].prefs.apneSvar
            // Answers are stored as comma-separated letters, such as "s,t,o,p,a", and compared as
            // a set so their order does not matter.
            assertEquals(setOf("s", "t", "o", "p", "a"), lagret.split(",").toSet())
        }
        rullTil(tekst(R.string.apne_nivaa_hoy))
        compose.onNodeWithText(tekst(R.string.apne_nivaa_hoy)).assertIsDisplayed()
    }

    /** Om og Pluss følger sjekken uten å åpnes på nytt: ny versjon gir nedlastingsknappen, betalt svar synk-delen. */
    @Test fun omOgPlussFolgerSjekken() {
        Synktjener.start()
        aapneMer()
        trykk(tekst(R.string.mer_om))
        // The new version is published after Om is open and before the check is pressed, so the
        // open screen must pick up the answer.
        Synktjener.publiser("2.12.0", 21200, byteArrayOf(1))
        trykk(tekst(R.string.om_sjekk))
        // The button label is the version, a space, then the download text.
        ventPaa("2.12.0 " + tekst(R.string.om_nedlast))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        trykk(tekst(R.string.mer_pluss))
        // Payment is registered before the Pluss check, so the check's answer is what reveals the
        // sync switch.
        Synktjener.betal("token")
        trykk(tekst(R.string.pluss_sjekk))
        ventPaa(tekst(R.string.pluss_synk_bryter))
    }

    @Test fun betabryterenLagresOgVisesIOversikten() {
        aapneMer()
        // «Beta» står også som merke på klokkeraden: raden velges på tittel og verdi sammen.
        val betarad = { verdi: Int -> hasText(tekst(R.string.beta_tittel)) and hasText(tekst(verdi)) }
        compose.onNode(hasScrollAction()).performScrollToNode(betarad(R.string.mer_beta_av))
        compose.onNode(betarad(R.string.mer_beta_av)).performClick()
        // This assumes the beta switch is the first toggleable node on the beta page.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        scenario.onActivity { assertTrue(ViewModelProvider(it)[HovedViewModel::class.java].prefs.betaPaa) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back on «Mer», the same row must now carry the "on" value, so the overview reads the
        // stored flag.
        compose.onNode(hasScrollAction()).performScrollToNode(betarad(R.string.mer_beta_paa))
        compose.onNode(betarad(R.string.mer_beta_paa)).assertIsDisplayed()
    }
}
