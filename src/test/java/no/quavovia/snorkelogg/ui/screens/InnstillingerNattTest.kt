/*
 * Composes each night-settings subpage on its own, each with a fresh HovedViewModel over the
 * Robolectric application. Each test changes one setting through the UI and checks Prefs, and also
 * the shadowed Vibrator, AlarmManager or clip folder where the setting reaches them. vis builds
 * the view model and passes a back callback that does nothing. trykk and finnes scroll the single
 * scrollable container to a text before acting on it. In the rule chain, the activity registration
 * sits outside compose, so the package manager knows ComponentActivity before the compose rule
 * launches it.
 */
package no.quavovia.snorkelogg.ui.screens

import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.os.Vibrator
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Klippmappe
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.SnorkeDatabase
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.util.Format
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Nattinnstillingene slik AppNav viser dem: hver side med en HovedViewModel, én innstilling endres. */
@RunWith(AndroidJUnit4::class)
class InnstillingerNattTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createComposeRule()

    // Manifestet slås ikke sammen med ui-test-manifest, så testaktiviteten meldes inn her.
    @get:Rule val regler: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // This must run before base.evaluate, because the compose rule launches
                // ComponentActivity inside that statement.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }).around(compose)

    /**
     * Builds a new Prefs on every read, so each assertion reads what is stored at that moment.
     */
    private val prefs get() = Prefs(app)
    /**
     * Formats a string resource with arguments, for example t(R.string.enhet_min_n, 45) for the
     * 45-minute chip.
     */
    private fun t(id: Int, vararg a: Any) = app.getString(id, *a)

    private fun vis(skjerm: @Composable (HovedViewModel, () -> Unit) -> Unit) {
        val vm = HovedViewModel(app)
        compose.setContent { skjerm(vm) {} }
    }

    private fun trykk(tekst: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(tekst))
        compose.onNodeWithText(tekst).performClick()
    }

    private fun finnes(tekst: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(tekst))
        compose.onNodeWithText(tekst).assertExists()
    }

    /**
     * Relies on the page's main on/off switch being its first toggleable node.
     */
    private fun forsteBryter() = compose.onAllNodes(isToggleable()).onFirst().performClick()

    @Test fun folsomhetLagres() {
        vis { vm, tilbake -> OpptakInnstillinger(vm, tilbake) }
        trykk(t(R.string.folsomhet_folsom))
        // The «Følsom» chip stores -3f as the sensitivity.
        assertEquals(-3f, prefs.folsomhet)
        // Ordet står også i seksjonens oppsummering: brikka er den som kan velges.
        compose.onNode(hasText(t(R.string.folsomhet_folsom)) and isSelectable()).assertIsSelected()
    }

    /** -3 er brikka «Følsom», og seksjonen oppsummerer med samme ord. */
    @Test fun folsomhetensOrdFolgerBrikkene() {
        prefs.folsomhet = -3f
        vis { vm, tilbake -> OpptakInnstillinger(vm, tilbake) }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(t(R.string.folsomhet_folsom)))
        compose.onAllNodesWithText(t(R.string.folsomhet_folsom)).assertCountEquals(2)
    }

    @Test fun nattbordsmodusAvSkjulerUndervalgene() {
        vis { vm, tilbake -> NattbordInnstillinger(vm, tilbake) }
        // The sub-option is visible before any click, so bedside mode is on by default and the
        // first switch turns it off.
        finnes(t(R.string.nattb_staa))
        forsteBryter()
        assertFalse(prefs.nattbordsmodus)
        compose.onNodeWithText(t(R.string.nattb_staa)).assertDoesNotExist()
    }

    @Test fun puffPaaBeggeMaaterOgProvepuffVibrerer() {
        vis { vm, tilbake -> PuffInnstillinger(vm, tilbake) }
        forsteBryter()
        // Puff starts off, so the first switch click turns it on.
        assertTrue(prefs.puffPaa)
        trykk(t(R.string.puff_begge))
        // «Both» sets vibration and sound together.
        assertTrue(prefs.puffVibrasjon && prefs.puffLyd)
        trykk(t(R.string.puff_test))
        // Styrke 1 (standard) gir 350 ms vibrasjon.
        assertEquals(350L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test fun innsovningslydVelgesOgProves() {
        vis { vm, tilbake -> LydInnstillinger(vm, tilbake) }
        trykk(t(R.string.lyd_hvit))
        // The chosen sound is stored under the key "hvit".
        assertEquals("hvit", prefs.innsovningLyd)
        trykk(t(R.string.enhet_min_n, 45))
        assertEquals(45, prefs.innsovningMinutter)
        // Skyggens AudioTrack tar imot lyden uten å vente: prøven spilles ut på et øyeblikk, og
        // ferdig-kallet setter knappen tilbake.
        trykk(t(R.string.lyd_hor_knapp))
        // The wait counts nodes with fetchSemanticsNodes instead of asserting, so an absent label
        // yields false rather than an exception.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(t(R.string.lyd_hor_knapp))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun alarmvinduLagresOgVises() {
        vis { vm, tilbake -> AlarmInnstillinger(vm, tilbake) }
        forsteBryter()
        assertTrue(prefs.alarmPaa)
        trykk(t(R.string.alarm_min_for, 10))
        // The window text ends at 420 and starts alarmVinduMin = 10 earlier, at 410.
        assertEquals(10, prefs.alarmVinduMin)
        finnes(t(R.string.alarm_gaar_mellom, Format.klokkeslett(410), Format.klokkeslett(420)))
    }

    @Test fun slettAlleKlippTommerMappen() {
        // The start's clean-up deletes clips no episode names, so an episode names this one.
        runBlocking {
            // runBlocking makes sure the night and episode rows exist before the screen reads
            // them.
            val db = SnorkeDatabase.hent(app)
            val natt = db.nightDao().insert(Night(dateKey = "2026-03-01", startTime = 1, finished = true))
            db.episodeDao().settKlipp(db.episodeDao().insert(Episode(nightId = natt, startSec = 1, durationSec = 2, peakDb = 60f, level = 2)), "a.wav")
        }
        // 2048 zero bytes make the size line show Format.bytes(2048) before deletion.
        val klipp = File(Klippmappe.mappe(app), "a.wav").apply { writeBytes(ByteArray(2048)) }
        vis { vm, tilbake -> KlippInnstillinger(vm, tilbake) }
        finnes(Format.bytes(2048))
        trykk(t(R.string.klipp_slett_alle))
        // Deletion runs asynchronously, so the test waits up to 5 s for the file to go and then
        // expects a size of 0.
        compose.waitUntil(5_000) { !klipp.exists() }
        finnes(Format.bytes(0))
    }

    @Test fun leggetidspaaminnelsePlanlegges() {
        vis { vm, tilbake -> PaaminnelseInnstillinger(vm, tilbake) }
        forsteBryter()
        assertTrue(prefs.paaminnelsePaa)
        // 22 * 60 + 30 = 1350. No time is changed in the test, so this is the default reminder
        // value shown in the notice.
        finnes(t(R.string.paam_varsel, Format.klokkeslett(22 * 60 + 30)))
        // Ladepåminnelsen er på som standard, så begge alarmene står.
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }
}
