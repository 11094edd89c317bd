/*
 * Fills Room through the view model's repository and checks the history list, night detail, night
 * part pages and trends built from that data. Each test either composes AppNav or one screen. Data
 * is inserted with runBlocking before setContent, and screen checks go through vent, which polls
 * because Room flows answer on their own threads. natt builds finished nights with fixed shares
 * (one hour light, the rest quiet), so nights differ only in date, score and duration.
 * trykkIGrafen places taps relative to a heading's bounds. The rule chain registers the test
 * activity before compose launches it and forgets the database only after the composition is torn
 * down.
 */
package no.quavovia.snorkelogg.ui.screens

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.YearMonth
import java.time.ZoneId
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.glemDatabase
import no.quavovia.snorkelogg.ui.AppNav
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.ScoreCalc
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Historikk, nattdetalj, nattdel og trender med netter lagt i databasen. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class NattSkjermerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createComposeRule()

    // Manifestet slås ikke sammen med ui-test-manifest, så testaktiviteten meldes inn her. Databasen
    // lukkes først når skjermen er revet ned, så ingen Room-flyt spør en lukket database.
    @get:Rule val regler: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                // The finally block runs glemDatabase even when the test fails; compose sits
                // inside the chain, so its teardown is already over by then.
                try { base.evaluate() } finally { glemDatabase(app) }
            }
        }
    }).around(compose)

    /**
     * Created on first use inside the test body, after the activity is registered; the same
     * instance inserts the data and backs the screens it is passed to.
     */
    private val vm by lazy { HovedViewModel(app) }

    private fun t(id: Int, vararg a: Any) = app.getString(id, *a)

    /** En ferdig natt på datoen, lagt inn kl. 23. */
    private fun natt(dato: java.time.LocalDate, score: Double, varighetMs: Long = 27_000_000L): Night {
        // 23:00 local time on the date, as epoch milliseconds.
        val start = dato.atTime(23, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // With the default 27,000,000 ms (7.5 h), quietMs is 6.5 h and lightMs is 1 h.
        return Night(dateKey = dato.toString(), startTime = start, endTime = start + varighetMs,
            durationMs = varighetMs, snoreScore = score, quietMs = varighetMs - 3_600_000L, lightMs = 3_600_000L,
            finished = true)
    }

    /**
     * Returns the inserted row id, which the tests pass to the screens and DAOs.
     */
    private fun lagre(n: Night) = runBlocking { vm.repo.nightDao.insert(n) }

    private fun rull(tekst: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(tekst))

    /** Venter til Room har svart og teksten finnes i lista, og ruller fram til den. En feil i skjermen slipper ut. */
    private fun vent(tekst: String) = compose.waitUntil(5_000) { try { rull(tekst); true } catch (e: AssertionError) { false } }

    /** Trykker i grafen under [overskrift], ved [x] av grafens bredde; grafen står midt på skjermen. */
    private fun trykkIGrafen(overskrift: String, x: (Float) -> Float) {
        // The unmerged tree gives the heading text's own bounds, not those of a merged parent row.
        val hode = compose.onNodeWithText(overskrift, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // The graph width is taken as the root width minus the heading's left margin on both
        // sides.
        val bredde = compose.onRoot().fetchSemanticsNode().size.width - 2 * hode.left
        // Taps 60 px below the heading, at x(width) from its left edge.
        compose.onRoot().performTouchInput { click(Offset(hode.left + x(bredde), hode.bottom + 60)) }
    }

    @Test fun historikkenViserMaanedenOgApnerEnNatt() {
        val maaned = YearMonth.now()
        lagre(natt(maaned.atDay(1), 12.0))
        // One night on day 1 of this month and one on day 3 two months earlier.
        lagre(natt(maaned.minusMonths(2).atDay(3), 30.0))
        Prefs(app).vilkaarGodtatt = 3
        compose.setContent { AppNav(true) {} }
        compose.onNodeWithText(t(R.string.fane_historikk)).performClick()

        // Denne måneden har én natt, og lista under har begge.
        vent(t(R.string.hist_flis_netter))
        compose.onNodeWithText(t(R.string.hist_ingen_i_maaned)).assertDoesNotExist()
        rull(t(R.string.hist_tittel))
        // One month back has no nights, so the empty-month text must appear.
        compose.onNodeWithContentDescription(t(R.string.hist_forrige_maaned)).performClick()
        vent(t(R.string.hist_ingen_i_maaned))

        // The list below the calendar shows both nights whichever month is shown.
        vent(Format.datoLang(maaned.atDay(3).minusMonths(2).toString()))
        rull(Format.datoLang(maaned.atDay(1).toString()))
        compose.onNodeWithText(Format.datoLang(maaned.atDay(1).toString())).performClick()
        // Natta åpnes som natt/{id}: detaljen viser flisene.
        vent(t(R.string.natt_flis_iseng))
    }

    @Test fun nattdetaljenViserTallOgLagrerVektOgNotat() {
        val n = natt(YearMonth.now().atDay(1), 12.0)
        val id = lagre(n)
        // 360 samples 10 s apart cover the first hour, tSec 0 to 3590, which matches the one-hour
        // span in the heading below.
        runBlocking { vm.repo.sampleDao.insertAll(List(360) { Sample(nightId = id, tSec = it * 10, avgDb = 40f, maxDb = 45f, level = 0) }) }
        compose.setContent { NattDetaljSkjerm(vm, id, {}) }

        vent(t(R.string.natt_flis_iseng))
        compose.onAllNodesWithText(Format.varighetKort(27_000_000L)).onFirst().assertExists()

        // Tidslinjen: et trykk ved 96 % av bredden ligger i aksefeltet til høyre for plottet og velger siste måling.
        val tidsrom = "${Format.tid(n.startTime)} – ${Format.tid(n.startTime + 3_600_000L)}"
        vent(tidsrom)
        trykkIGrafen(tidsrom) { it * 0.96f }
        // The tap selects the last sample, 3590 s into the night.
        vent(Format.tidspunktIntoNatt(n.startTime, 3_590))

        rull(t(R.string.natt_vekt_notat))
        compose.onNodeWithText(t(R.string.natt_vekt_notat)).performClick()
        // The first text field takes the weight and the second takes the note, in screen order.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("81.5")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Tett nese")
        rull(t(R.string.handling_lagre))
        compose.onNodeWithText(t(R.string.handling_lagre)).performClick()

        // Begge lagres: notatet skal ikke skrive den gamle vekta tilbake.
        compose.waitUntil(5_000) { runBlocking { vm.repo.nightDao.byId(id)?.notes } == "Tett nese" }
        // Checked only after the note has landed, so this proves the later note write kept the new
        // weight.
        assertEquals(81.5, runBlocking { vm.repo.nightDao.byId(id)?.weightKg }!!, 0.0)
    }

    @Test fun episodedelenViserNattasEpisoder() {
        val n = natt(YearMonth.now().atDay(1), 12.0)
        val id = lagre(n)
        runBlocking {
            // Two episodes, 600 s and 5,400 s into the night, each listed by its time into the
            // night.
            vm.repo.episodeDao.insert(Episode(nightId = id, startSec = 600, durationSec = 40, peakDb = 71f, level = Level.EPIC))
            vm.repo.episodeDao.insert(Episode(nightId = id, startSec = 5_400, durationSec = 20, peakDb = 62f, level = Level.LOUD))
        }
        compose.setContent { NattDelSkjerm(vm, id, Nattdel.EPISODER, {}) }

        vent(t(R.string.del_ep_samlet))
        vent(Format.tidspunktIntoNatt(n.startTime, 600))
        vent(Format.tidspunktIntoNatt(n.startTime, 5_400))
    }

    /** Timelista har en synlig knapp, «Åpne timen», som åpner timevisningen natt/{id}/time/{start}. */
    @Test fun timelistaApnerTimevisningen() {
        val n = natt(YearMonth.now().atDay(1), 12.0)
        val id = lagre(n)
        // 60 samples cover the first 10 minutes, enough for the hour list to have one hour to
        // open.
        runBlocking { vm.repo.sampleDao.insertAll(List(60) { Sample(nightId = id, tSec = it * 10, avgDb = 40f, maxDb = 45f, level = 0) }) }
        Prefs(app).vilkaarGodtatt = 3
        compose.setContent { AppNav(true) {} }
        compose.onNodeWithText(t(R.string.fane_historikk)).performClick()
        // History rows are labelled Format.datoLang of the night's dateKey.
        vent(Format.datoLang(n.dateKey))
        compose.onNodeWithText(Format.datoLang(n.dateKey)).performClick()
        vent(t(R.string.natt_timeliste_tittel))
        compose.onNodeWithText(t(R.string.natt_timeliste_tittel)).performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasContentDescription(t(R.string.natt_apne_time)))
        compose.onNodeWithContentDescription(t(R.string.natt_apne_time)).performClick()
        vent(t(R.string.del_time_forlop))
    }

    @Test fun trenderViserSnittForPeriodenOgTiltakenesEffekt() {
        val forste = YearMonth.now().atDay(1).minusDays(20)
        // Åtte netter: den eldste trekker snittet opp til den faller ut av sju-netters-perioden.
        val scorer = listOf(50.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0)
        // Et tiltak på tre av nettene og en faktor på to, så begge har en effekt å rangere.
        runBlocking {
            val tiltak = vm.repo.remedyDao.upsert(Remedy(name = "Neseplaster", kind = "tiltak"))
            val faktor = vm.repo.remedyDao.upsert(Remedy(name = "Alkohol", kind = "faktor"))
            scorer.forEachIndexed { i, s ->
                val id = vm.repo.nightDao.insert(natt(forste.plusDays(i.toLong()), s))
                // The remedy is on nights 1 to 3 and the factor on nights 0 and 1, so only the
                // factor shares the 50-score night.
                if (i in 1..3) vm.repo.settTiltakForNatt(id, tiltak, true)
                if (i in 0..1) vm.repo.settTiltakForNatt(id, faktor, true)
            }
        }
        compose.setContent { TrenderSkjerm(vm) {} }

        // Before a period is picked, all eight nights count, so the first average shown is 15.0.
        vent(Format.enDesimal(scorer.average()))
        vent("Neseplaster")
        vent("Alkohol")
        vent(t(R.string.trend_innsikt_tittel))
        rull(t(R.string.trend_periode_netter, 7))
        compose.onNodeWithText(t(R.string.trend_periode_netter, 7)).performClick()
        vent(Format.enDesimal(10.0))

        // Aksetallene står til høyre for stolpene, så et trykk like før 6/7 av grafens bredde treffer den siste natta.
        val overskrift = t(R.string.graf_snitt_over, Format.enDesimal(10.0), 7)
        vent(overskrift)
        // For a width of 1000 px the tap lands at 855 px.
        trykkIGrafen(overskrift) { it * 6 / 7 - 2 }
        // natt is deterministic for date and score, so rebuilding night 7 yields the label's date
        // and snore percentage.
        val siste = natt(forste.plusDays(7), 10.0)
        vent(t(R.string.graf_valgt_natt, Format.datoKort(siste.dateKey), Format.enDesimal(10.0), ScoreCalc.snorkeProsent(siste).roundToInt()))
    }
}
