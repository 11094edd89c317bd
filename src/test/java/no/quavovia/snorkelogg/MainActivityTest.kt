package no.quavovia.snorkelogg

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import no.quavovia.snorkelogg.audio.OpptaksStatus
import no.quavovia.snorkelogg.audio.RecordingService
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.stubs.Mikrofon
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The app through MainActivity, as the launcher starts it. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private fun t(id: Int) = ctx.getString(id)

    @Test fun velkomstVedForsteStartDerettedHjem() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(t(R.string.velkomst_tittel), useUnmergedTree = true).assertExists()
            compose.onNodeWithText(t(R.string.velkomst_godta)).performScrollTo().performClick()
            compose.onNodeWithText(t(R.string.velkomst_start)).performScrollTo().performClick()
            compose.onAllNodesWithText(t(R.string.fane_hjem), useUnmergedTree = true).onFirst().assertExists()
            assertEquals(3, Prefs(ctx).vilkaarGodtatt)
        }
    }

    @Test fun startFraHjemViserNattbordetOgStoppAvslutter() {
        // The start's clean-up deletes unfinished nights under two minutes: it ends before the night starts.
        vent { Prefs(ctx).snorketidOmregnet }
        Prefs(ctx).vilkaarGodtatt = 3
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Mikrofon.koble()
        Mikrofon.gi(ShortArray(RecordingService.RATE * 30) { ((it * 7919) % 200 - 100).toShort() })
        var tjeneste: ServiceController<RecordingService>? = null
        // The host starts no service by itself: each intent the app sends goes to the one service.
        fun lever() {
            val intent = shadowOf(ctx).nextStartedService
            (tjeneste ?: Robolectric.buildService(RecordingService::class.java, intent).create().also { tjeneste = it })
                .withIntent(intent).startCommand(0, 1)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(t(R.string.hjem_start)).performScrollTo().performClick()
            lever()
            compose.waitUntil(10_000) { OpptaksStatus.tilstand.value.kjorer }
            // The bedside screen covers the whole app: no tab bar.
            compose.onAllNodes(hasText(t(R.string.fane_hjem)) and hasClickAction()).assertCountEquals(0)
            compose.onAllNodesWithText(t(R.string.hjem_stopp), useUnmergedTree = true).onFirst().performClick()
            lever()
            compose.waitUntil(10_000) { !OpptaksStatus.tilstand.value.kjorer }
        }
        tjeneste?.destroy()
    }

    @Test fun hverFaneOgHverUndersideOgTilbake() {
        Prefs(ctx).vilkaarGodtatt = 3
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            for ((fane, tittel) in listOf(
                R.string.fane_historikk to R.string.hist_tittel,
                R.string.fane_trender to R.string.trend_tittel,
                R.string.fane_mer to R.string.mer_tittel,
            )) {
                compose.onNode(hasText(t(fane)) and hasClickAction()).performClick()
                compose.onAllNodesWithText(t(tittel), useUnmergedTree = true).onFirst().assertExists()
            }
            val fanelinje = hasText(t(R.string.fane_mer)) and hasClickAction()
            for (rad in listOf(
                R.string.mer_opptak, R.string.mer_nattbord, R.string.mer_puff, R.string.mer_lyd, R.string.mer_alarm,
                R.string.mer_tiltak, R.string.mer_trening, R.string.mer_klipp, R.string.mer_apne,
                R.string.mer_paaminnelser, R.string.mer_import, R.string.mer_pluss, R.string.mer_klokke,
                R.string.mer_data, R.string.mer_tema, R.string.mer_sprak, R.string.beta_tittel, R.string.mer_juss,
                R.string.mer_om,
            )) {
                compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(t(rad)))
                compose.onAllNodesWithText(t(rad)).onFirst().performClick()
                // A sub-screen hides the tab bar; back brings the hub and its bar again.
                compose.onAllNodes(fanelinje).assertCountEquals(0)
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                compose.onNode(fanelinje).assertExists()
            }
        }
    }
}
