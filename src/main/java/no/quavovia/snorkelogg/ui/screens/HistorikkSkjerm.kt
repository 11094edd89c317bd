/*
 * Shows the history screen. It collects the nights from the view model and keeps the chosen month
 * and sort order in remembered state. From these it derives the month's nights and a fully sorted
 * list, and lays them out in one LazyColumn: title, empty state, month picker, calendar, month
 * tiles, sort chips and night rows. Maanedskalender colours each day by comparing its night with
 * the average over all nights, not only the month's. Nattrad renders one row and opens the night
 * through aapneNatt.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.Flis
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.IkonKnapp
import no.quavovia.snorkelogg.ui.components.Listekort
import no.quavovia.snorkelogg.ui.components.Merkelapp
import no.quavovia.snorkelogg.ui.components.Prikk
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.Skjermtittel
import no.quavovia.snorkelogg.ui.components.Statruter
import no.quavovia.snorkelogg.ui.components.Tomtilstand
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.scoreFarge
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format

/**
 * Historikken: en måned om gangen som kalender med nøkkeltall, og alle ferdige netter
 * som liste. Et trykk på en natt åpner den.
 */
@Composable
fun HistorikkSkjerm(vm: HovedViewModel, aapneNatt: (Long) -> Unit) {
    // The flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state.
    val netter by vm.netter.collectAsStateWithLifecycle()
    // The screen starts on the current month. Both remembered values reset when the screen leaves
    // composition.
    var maaned by remember { mutableStateOf(YearMonth.now()) }
    var sortering by remember { mutableStateOf(Sortering.NYESTE) }

    // A key that does not parse belongs to no month.
    val iMaaned = remember(netter, maaned) {
        // LocalDate.parse expects ISO year-month-day keys. A failure gives null, which never
        // equals a YearMonth.
        netter.filter { n -> runCatching { YearMonth.from(LocalDate.parse(n.dateKey)) }.getOrNull() == maaned }
    }
    // Sorting reruns only when the nights or the chosen order change, not when the month changes.
    val sortert = remember(netter, sortering) {
        when (sortering) {
            // All three orders are stable sorts, so nights with equal keys keep their order from
            // netter.
            Sortering.NYESTE -> netter.sortedByDescending { it.startTime }
            Sortering.VERSTE -> netter.sortedByDescending { it.snoreScore }
            // BESTE is ascending, so the lowest snore score comes first.
            Sortering.BESTE -> netter.sortedBy { it.snoreScore }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Rom.kant),
        verticalArrangement = Arrangement.spacedBy(Rom.mellomKort),
    ) {
        item { Skjermtittel(stringResource(R.string.hist_tittel), stringResource(R.string.hist_undertekst)) }

        // With no nights at all, only the title and the empty state are added. The return stops
        // every later item.
        if (netter.isEmpty()) {
            item {
                Tomtilstand(
                    stringResource(R.string.hist_tom_tittel), stringResource(R.string.hist_tom_tekst),
                    Icons.Filled.CalendarMonth,
                )
            }
            return@LazyColumn
        }

        item {
            // YearMonth arithmetic rolls over years, so going back from January gives December of
            // the year before.
            Maanedsvelger(maaned, { maaned = maaned.minusMonths(1) }, { maaned = maaned.plusMonths(1) })
        }
        // The average covers every night, not only this month's. netter is non-empty here, so the
        // average is never NaN.
        item { Maanedskalender(maaned, iMaaned, netter.map { it.snoreScore }.average(), aapneNatt) }

        // minBy and maxBy throw on an empty list, so the tiles are only built in the else branch.
        if (iMaaned.isEmpty()) {
            item { Hjelpetekst(stringResource(R.string.hist_ingen_i_maaned)) }
        } else {
            item {
                Statruter(listOf(
                    Flis(stringResource(R.string.hist_flis_netter), "${iMaaned.size}"),
                    Flis(stringResource(R.string.hist_flis_snitt), Format.enDesimal(iMaaned.map { it.snoreScore }.average())),
                    iMaaned.minBy { it.snoreScore }.let {
                        Flis(stringResource(R.string.hist_flis_roligste), Format.enDesimal(it.snoreScore), scoreFarge(it.snoreScore), Format.datoKort(it.dateKey))
                    },
                    iMaaned.maxBy { it.snoreScore }.let {
                        Flis(stringResource(R.string.hist_flis_verste), Format.enDesimal(it.snoreScore), scoreFarge(it.snoreScore), Format.datoKort(it.dateKey))
                    },
                ))
            }
        }

        item {
            Seksjon(stringResource(R.string.hist_alle_netter)) {
                // The chips list every Sortering entry with its label resource. Picking one
                // updates the remembered order, and the rows below re-sort.
                BrikkeRad(null, Sortering.entries.map { it to stringResource(it.etikettRes) }, sortering, { sortering = it })
            }
        }
        // Keying rows by id keeps each row's identity when a new sort order moves it.
        items(sortert, key = { it.id }) { n -> Nattrad(n) { aapneNatt(n.id) } }
    }
}

/** Forrige og neste måned, med månedens navn mellom. */
@Composable
private fun Maanedsvelger(maaned: YearMonth, forrige: () -> Unit, neste: () -> Unit) {
    // The month name takes weight 1 between the two arrow buttons, so the arrows stay at the
    // edges.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        IkonKnapp(Icons.Filled.ChevronLeft, R.string.hist_forrige_maaned, forrige)
        // LLLL gives the standalone month name. The first letter is capitalised because some
        // locales write month names in lowercase.
        Text(
            maaned.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault()))
                .replaceFirstChar { it.uppercase() },
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )
        IkonKnapp(Icons.Filled.ChevronRight, R.string.hist_neste_maaned, neste)
    }
}

/**
 * Månedens dager i uker fra mandag. Dager med en natt farges etter om natta lå over eller
 * under snittet for alle netter, og åpner natta ved trykk.
 */
@Composable
private fun Maanedskalender(maaned: YearMonth, netter: List<Night>, snitt: Double, aapneNatt: (Long) -> Unit) {
    // Later nights on the same date win.
    val perDag = netter.sortedBy { it.startTime }.associateBy { it.dateKey }
    // Empty cells before the 1st: Monday gives 0, Sunday 6.
    val forskyvning = maaned.atDay(1).dayOfWeek.value - 1
    // For a month starting on a Wednesday, the offset is 2, so the list holds two nulls followed
    // by every day of the month.
    val celler = List(forskyvning) { null } + (1..maaned.lengthOfMonth()).map { maaned.atDay(it) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            // Each space-separated word of the resource becomes one equal-width header cell above
            // a calendar column.
            stringResource(R.string.hist_ukedager).split(" ").forEach {
                Text(it, style = MaterialTheme.typography.labelSmall, color = tekstSvak,
                    textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
            }
        }
        // chunked(7) can leave a short last week. getOrNull fills the missing cells with null, so
        // every row still has seven equal cells.
        celler.chunked(7).forEach { uke ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (0 until 7).forEach { i ->
                    val dag = uke.getOrNull(i)
                    // The lookup matches LocalDate.toString, which is ISO year-month-day, against
                    // the night's dateKey.
                    val natt = dag?.let { perDag[it.toString()] }
                    val farge = when {
                        natt == null -> Color.Transparent
                        // Only a score strictly above the average counts as high. A score equal to
                        // the average is coloured stille.
                        natt.snoreScore > snitt -> nivaaer.hoy
                        else -> nivaaer.stille
                    }
                    // The alpha is applied to every cell, and transparent cells stay invisible.
                    // Only cells with a night get a click handler.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(8.dp))
                            .background(farge.copy(alpha = 0.35f))
                            .then(if (natt != null) Modifier.clickable { aapneNatt(natt.id) } else Modifier),
                    ) {
                        // Days without a night still show their number, in the weaker text colour.
                        if (dag != null) Text("${dag.dayOfMonth}", style = MaterialTheme.typography.bodySmall,
                            color = if (natt != null) MaterialTheme.colorScheme.onSurface else tekstSvak)
                    }
                }
            }
        }
        // The legend uses the same two level colours as the cells.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Prikk(nivaaer.hoy)
            Spacer(Modifier.size(Rom.xs))
            Text(stringResource(R.string.hist_nokkel_over), style = MaterialTheme.typography.labelSmall, color = tekstSvak)
            Spacer(Modifier.size(Rom.m))
            Prikk(nivaaer.stille)
            Spacer(Modifier.size(Rom.xs))
            Text(stringResource(R.string.hist_nokkel_under), style = MaterialTheme.typography.labelSmall, color = tekstSvak)
        }
    }
}

/** Én natt i lista: dato, snorketid, score og merker. */
@Composable
private fun Nattrad(n: Night, onClick: () -> Unit) {
    // Listekort receives the row's click, which opens the night.
    Listekort(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(Format.datoLang(n.dateKey), style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface)
                Text(
                    stringResource(R.string.hist_rad_snorking) + " " + Format.varighetKort(n.lightMs + n.loudMs + n.epicMs),
                    style = MaterialTheme.typography.bodySmall, color = tekstSvak,
                )
            }
            Text(Format.enDesimal(n.snoreScore), style = MaterialTheme.typography.titleLarge, color = scoreFarge(n.snoreScore))
        }
        // Rested means four or five stars.
        if (n.erImportert || n.pauseCount > 0 || (n.restRating ?: 0) >= 4) {
            Spacer(Modifier.size(Rom.xs))
            // Each badge is shown on its own condition, so a row can have zero to three badges.
            Row(horizontalArrangement = Arrangement.spacedBy(Rom.xs)) {
                if (n.erImportert) Merkelapp(stringResource(R.string.hist_merke_importert), MaterialTheme.colorScheme.outline)
                if (n.pauseCount > 0) Merkelapp(stringResource(R.string.hist_merke_pauser), nivaaer.hoy)
                if ((n.restRating ?: 0) >= 4) Merkelapp(stringResource(R.string.hist_merke_uthvilt), nivaaer.stille)
            }
        }
    }
}
