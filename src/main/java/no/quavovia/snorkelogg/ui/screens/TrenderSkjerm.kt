/*
 * Builds the trends screen from the view model's nights and remedy effects. TrenderSkjerm sorts
 * the nights by start time and takes the chosen number of latest nights. It also takes up to as
 * many nights just before them, so the two periods can be compared. It then stacks the sections in
 * a lazy column, adding some only when the period is large enough. EffektRad draws one remedy
 * effect, and del shares a plain-text report through the system chooser.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.EffektStolpe
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.IkonFor
import no.quavovia.snorkelogg.ui.components.Listekort
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.Tomtilstand
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaEpisk
import no.quavovia.snorkelogg.ui.theme.nivaaStille
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import kotlin.math.abs

/**
 * Each entry is a night count; periodevalg keeps this order and picks the all-history label only
 * for 0.
 */
private val perioder = listOf(7, 30, 90, 0) // 0 = hele historien

/** Valgene for hvor langt tilbake trendene skal regnes. 0 = hele historien. */
@Composable
internal fun periodevalg(): List<Pair<Int, String>> = perioder.map { n ->
    n to if (n == 0) stringResource(R.string.trend_periode_alle) else stringResource(R.string.trend_periode_netter, n)
}

/** Trendskjermen: statistikk over nettene og effekten av tiltak. */
@Composable
fun TrenderSkjerm(vm: HovedViewModel, aapneNatt: (Long) -> Unit) {
    // Read once during composition and passed to the report and insight sections, which need a
    // Context outside composable scope.
    val context = LocalContext.current
    // The State itself is kept so the title section can read it, while the delegate below gives
    // this function the current list.
    val alleNetter = vm.netter.collectAsStateWithLifecycle()
    val netter by alleNetter
    // Passed as State to the report and insight sections, so they read the latest effects rather
    // than a value captured here.
    val effekterState = vm.effekter.collectAsStateWithLifecycle()
    val effekter by effekterState
    // Defaults to 30 nights; the state object goes to TrenderPeriodevalg so that section can
    // change the period, which recomputes both slices.
    val periode = remember { mutableIntStateOf(30) }
    var antall by periode

    // Beregn effektene på nytt når antall netter endres.
    LaunchedEffect(netter.size) { vm.oppdaterEffekter() }

    // Oldest first; with 50 nights and antall 30 this is nights 21 to 50, and with fewer nights
    // than antall takeLast returns them all.
    val senere = remember(netter, antall) {
        val sortert = netter.sortedBy { it.startTime }
        if (antall == 0) sortert else sortert.takeLast(antall)
    }
    // Like mange netter rett FØR det valgte utvalget, til sammenligning.
    // Tom når «hele tida» er valgt, da finnes det ingen tidligere periode.
    val foran = remember(netter, antall) {
        if (antall == 0) {
            emptyList()
        } else {
            // With 50 nights and antall 30, dropLast leaves 20 and takeLast returns those 20, so
            // this can be shorter than the current period, and empty when there are no more nights
            // than antall.
            netter.sortedBy { it.startTime }.dropLast(antall).takeLast(antall)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Rom.kant),
        verticalArrangement = Arrangement.spacedBy(Rom.mellomKort),
    ) {
        // The title is shown whether or not any nights exist.
        item { TrenderSkjermTittel(alleNetter) }

        // With no nights, only the title and the empty-log message are shown.
        if (netter.isNotEmpty()) {
            item { TrenderPeriodevalg(periode) }
            item { TrenderGrafSeksjon(senere, aapneNatt) }
            if (senere.isNotEmpty()) {
                // Gets both slices so the figures for the chosen period can be set against the
                // period before it.
                item { with(TrendStatruter(senere, foran)) { invoke() } }
                item { with(TrendFordelingSeksjon(senere)) { invoke() } }
            }
            // The weekday pattern needs at least seven nights in the period, and the bedtime
            // section below needs ten.
            if (senere.size >= 7) item { with(TrendUkedagSeksjon(senere)) { invoke() } }
            if (senere.size >= 10) item { LeggetidSeksjon(senere) }
            item { StillingskortSeksjon(senere) }
            item { TrenderRapportSeksjon(context, senere, effekterState) }
            item { EffektOverskrift() }

            // sortedWith returns a new sorted list, so the order of the view model's effect list
            // is left unchanged.
            val sorterteEffekter = effekter.sortedWith(SammenlignEtter<RemedyEffect>(HarNokSynkende<RemedyEffect>()))
            // When the list is empty, the placeholder is shown and the items call below adds no
            // rows.
            if (sorterteEffekter.isEmpty()) item { IngenEffekter() }
            // Compose requires keys to be unique within the LazyColumn, so each remedy id may
            // appear only once among the effects.
            items(sorterteEffekter.size, key = { sorterteEffekter[it].remedy.id }, itemContent = { EffektRadItem(sorterteEffekter)(this, it) })
            // Insights are skipped when the period holds no nights.
            if (senere.isNotEmpty()) item { InnsiktSeksjon(context, senere, effekterState) }
            item { Avstand(24) }
        } else {
            item { TomLogg() }
        }
    }
}

/** Overskrift for tiltakseffektene. */
@Composable
private fun EffektOverskrift() {
    Seksjon(stringResource(R.string.trend_tiltak_tittel), hjelp = stringResource(R.string.trend_tiltak_hjelp))
}

/** Ingen tiltak er merket på nettene ennå. */
@Composable
private fun IngenEffekter() {
    Hjelpetekst(stringResource(R.string.trend_tiltak_tomt))
}

/** Ingen netter logget ennå. */
@Composable
private fun TomLogg() {
    Tomtilstand(stringResource(R.string.trend_tom_tittel), stringResource(R.string.trend_tom_tekst), Icons.Filled.Insights)
}

/** Én tiltakseffekt. Uten nok data vises en merkelapp i stedet for prosentendringen. */
@Composable
internal fun EffektRad(effekt: RemedyEffect) {
    Listekort {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val ikon = effekt.remedy.icon
            // Remedies whose kind is exactly "faktor" get the secondary colour; every other kind
            // gets primary.
            val ikonFarge = if (effekt.remedy.kind == "faktor") MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary
            IkonFor(ikon, Modifier.size(22.dp), ikonFarge)
            Spacer(Modifier.size(10.dp))
            Column(Modifier.weight(1f)) {
                Text(effekt.remedy.name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
                Text(
                    stringResource(R.string.trend_effekt_netter, effekt.nightsWith, effekt.nightsWithout),
                    style = MaterialTheme.typography.labelSmall,
                    color = tekstSvak,
                )
            }
            // Without enough data, a label replaces the percentage.
            if (effekt.harNokData) {
                // Only a negative change gets the quiet colour, so 0 shows in the epic colour.
                Text(
                    Format.prosentEndring(effekt.changePercent),
                    style = MaterialTheme.typography.titleMedium,
                    // Nedgang vises i stille-farge, økning i episk-farge.
                    color = if (effekt.changePercent < 0) nivaaStille else nivaaEpisk,
                )
            } else {
                Merkelapp(stringResource(R.string.trend_effekt_tidlig), MaterialTheme.colorScheme.outline)
            }
        }
        Avstand(12)
        // The bar is drawn even when there is not enough data.
        EffektStolpe(effekt.changePercent)
        Avstand(10)
        val forklaring = if (effekt.harNokData) {
            // Shows both averages to one decimal and appends the small-change note when the
            // absolute change is under 5, so -4.9 gets the note and -5 does not.
            stringResource(R.string.trend_effekt_snitt, Format.enDesimal(effekt.avgWith), Format.enDesimal(effekt.avgWithout)) +
                if (abs(effekt.changePercent) < 5) " " + stringResource(R.string.trend_effekt_liten) else ""
        } else {
            stringResource(R.string.trend_effekt_for_lite)
        }
        Hjelpetekst(forklaring)
    }
}

/**
 * Sends the text as plain text with a subject taken from string resources.
 */
internal fun del(context: Context, tekst: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.trend_rapport_emne))
        putExtra(Intent.EXTRA_TEXT, tekst)
    }
    // Wrapping the intent in a chooser shows the app picker each time instead of using a default
    // app.
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.trend_rapport_del)))
}
