/*
 * Draws the app's Compose charts for snore data: a split bar of time per noise level, a nightly
 * score bar chart with tap and drag selection, a weekday average chart, a scatter plot with a
 * trend line, a live amplitude strip mirrored around a centre line, and two simple centred and
 * share bars. Most plots follow one recipe: measure axis labels with a TextMeasurer to reserve a
 * right-hand column and sometimes a bottom band, then scale values into the remaining height with
 * a floor of 10 on the top value. Bar and dot colours come from nivaaer, mostly through forScore.
 * akseBredde, akseBand and akseTekst all use AkseStil, so the space reserved always matches the
 * text drawn.
 */
package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Statistikk

// --- Aksetekst ---------------------------------------------------------------

// Én stil for alle akseetiketter
val AkseStil = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium)

/** Bredden av den bredeste av akseetikettene — y-aksen reserverer plass til den + luft. */
fun TextMeasurer.akseBredde(etiketter: List<String>): Float =
    etiketter.maxOfOrNull { measure(AnnotatedString(it), AkseStil).size.width.toFloat() } ?: 0f

/** Høyden x-akse-båndet trenger: teksthøyden pluss luft. */
@Composable
fun akseBand(maaler: TextMeasurer): Dp {
    // Measures "00:00" as a sample label to get one line's height, and returns it in Dp so the
    // caller can turn it back into px inside a Canvas, where LocalDensity cannot be read.
    val tetthet = LocalDensity.current
    val høyde = with(tetthet) { maaler.measure(AnnotatedString("00:00"), AkseStil).size.height.toDp() }
    return høyde + Graf.akseLuft
}

/**
 * Tegner [tekst] til en Canvas — midtstilt eller høyrestilt horisontalt på [x]
 * og/eller midtstilt loddrett på [y].
 */
fun DrawScope.akseTekst(
    maaler: TextMeasurer, tekst: String, x: Float, y: Float,
    farge: Color,
    midtstill: Boolean = false, hoyrestill: Boolean = false, midtstillLoddrett: Boolean = false,
) {
    // Measures the text on every call; when both midtstill and hoyrestill are set, midtstill wins
    // because it comes first in the when. Without midtstillLoddrett, y is the top edge of the
    // text. Example: a 30 px wide label at x = 200 with hoyrestill starts at 170, so its right
    // edge lands on x.
    val maale = maaler.measure(AnnotatedString(tekst), AkseStil)
    val brede = maale.size.width.toFloat()
    val hoydeMaal = maale.size.height.toFloat()
    val vx = when {
        midtstill -> x - brede / 2f
        hoyrestill -> x - brede
        else -> x
    }
    val vy = if (midtstillLoddrett) y - hoydeMaal / 2f else y
    drawText(maale, farge, Offset(vx, vy))
}

/** Stiplet vannrett hjelpelinje over hele [bredde]. */
fun DrawScope.stipletLinje(y: Float, bredde: Float, farge: Color, strek: Dp = Graf.haarstrek) {
    // Dash and gap lengths come from Graf in Dp and are converted to px here; a phase of 0 makes
    // the first dash start at x = 0.
    drawLine(
        farge, Offset(0f, y), Offset(bredde, y), strek.toPx(),
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(Graf.stipletStrek.toPx(), Graf.stipletHull.toPx()), 0f),
    )
}

// --- Fordelingsstolpe ---------------------------------------------------------

/** Tid per støynivå som stolpe, med forklaring og varighet under. */
@Composable
fun FordelingsStolpe(
    stille: Long = 0L, lett: Long = 0L, høy: Long = 0L, episk: Long = 0L,
    modifier: Modifier = Modifier,
    medForklaring: Boolean = true,
) {
    // The floor of 1 keeps the division below from using zero when all four durations are 0; every
    // segment is then 0 wide and the bar stays empty. Example: 60, 30, 10 and 0 minutes give a
    // total of 100, so a 200 px bar gets segments of 120, 60 and 20 px.
    val total = (stille + lett + høy + episk).coerceAtLeast(1L)
    val pal = nivaaer
    Column(modifier) {
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(14.dp)
                .clip(RoundedCornerShape(7.dp)),
        ) {
            // x moves only past segments that were drawn, so a level with no time takes no space
            // and adds no rectangle.
            var x = 0f
            listOf(stille to pal.stille, lett to pal.lett, høy to pal.hoy, episk to pal.episk).forEach { (tid, farge) ->
                val w = tid.toFloat() / total * size.width
                if (w > 0f) {
                    drawRect(farge, Offset(x, 0f), Size(w, size.height))
                    x += w
                }
            }
        }
        // The legend always shows all four levels, each with weight 1f, so the entries have equal
        // width whatever their durations.
        if (medForklaring) {
            Spacer(Modifier.height(Rom.s))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Rom.xs)) {
                ForklaringPrikk(stringResource(R.string.nivaa_stille), pal.stille, stille, Modifier.weight(1f))
                ForklaringPrikk(stringResource(R.string.nivaa_lett), pal.lett, lett, Modifier.weight(1f))
                ForklaringPrikk(stringResource(R.string.nivaa_hoy), pal.hoy, høy, Modifier.weight(1f))
                ForklaringPrikk(stringResource(R.string.nivaa_episk), pal.episk, episk, Modifier.weight(1f))
            }
        }
    }
}

/**
 * One legend entry: a coloured dot next to the level name, with the duration below it formatted by
 * Format.varighetKort.
 */
@Composable
private fun ForklaringPrikk(navn: String, farge: Color, tid: Long, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Prikk(farge, size = 7.dp)
        Spacer(Modifier.width(5.dp))
        Column {
            Text(navn, style = MaterialTheme.typography.labelSmall, color = tekstSvak, maxLines = 1)
            // Varigheten for nivået
            Text(Format.varighetKort(tid), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
        }
    }
}

// --- Trend: score over tid ----------------------------------------------------

/**
 * Søylediagram over netter, fargelagt etter støynivå-skalaen.
 *
 * Stiplet linje viser snittet, kurven glidende snitt over 7 netter.
 * Trykk/dra på en stolpe for å velge natten — valget vises i overskriften,
 * og et nytt trykk på valgt natt kaller [paaNatt].
 */
@Composable
fun TrendGraf(
    netter: List<Night>,
    modifier: Modifier = Modifier,
    høyde: Dp = 180.dp,
    paaNatt: (Night) -> Unit = {},
) {
    // The early return also guards maxOf, average, first() and last() further down, which all
    // throw on an empty list.
    if (netter.isEmpty()) {
        TomGraf(stringResource(R.string.graf_ingen_netter), modifier, høyde)
        return
    }
    // Y-aksen går minst til 10
    val maxVerdi = maxOf(netter.maxOf { it.snoreScore }, 10.0)
    // The mean of all scores, drawn as the dashed line and shown in the header while nothing is
    // selected.
    val snitt = netter.map { it.snoreScore }.average()
    // Keyed on netter, so the 7-night moving average is computed again only when the list changes,
    // not on every selection change.
    val glidende = remember(netter) { Statistikk.glidendeSnitt(netter.map { it.snoreScore }, 7) }
    // -1 = ingen natt er valgt
    var valgt by remember(netter) { mutableIntStateOf(-1) }
    val maaler = rememberTextMeasurer()
    val labelFarge = tekstSvak
    val rutenett = MaterialTheme.colorScheme.outlineVariant
    val snittFarge = MaterialTheme.colorScheme.primary
    val pal = nivaaer
    // Labels for the gridlines at one, two and three thirds of maxVerdi. Example: maxVerdi 10
    // gives "3", "7" and "10". Gridline trinn uses entry trinn - 1.
    val aksetall = (1..3).map { ((it * maxVerdi) / 3.0).roundToInt().toString() }
    // The right-hand column is measured from the same labels that are drawn there. Taps, drags and
    // the Canvas all leave it out of the plot.
    val aksB = with(LocalDensity.current) { maaler.akseBredde(aksetall) + Graf.akseLuft.toPx() }
    Column(modifier) {
        // Overskriften viser den valgte natten, ellers snittet
        val natt = netter.getOrNull(valgt)
        Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (natt != null) {
                // Prikken har samme farge som stolpen den viser til
                Prikk(pal.forScore(natt.snoreScore), size = 8.dp)
                Spacer(Modifier.width(6.dp))
                // Fills the string with the short date, the score to one decimal and the snore
                // percentage rounded to a whole number.
                Text(
                    stringResource(
                        R.string.graf_valgt_natt,
                        Format.datoKort(natt.dateKey),
                        Format.enDesimal(natt.snoreScore),
                        ScoreCalc.snorkeProsent(natt).roundToInt(),
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
            } else {
                Text(
                    stringResource(R.string.graf_snitt_over, Format.enDesimal(snitt), netter.size),
                    style = MaterialTheme.typography.labelMedium, color = labelFarge,
                )
            }
        }
        // Both pointerInput blocks are keyed on netter, so gesture handling restarts with the new
        // size when the list changes.
        Box(
            Modifier
                .fillMaxWidth()
                .height(høyde)
                .clip(RoundedCornerShape(Hjorne.flis))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .pointerInput(netter) {
                    // The tap index comes from the tap's share of the plot width, clamped to
                    // 0..size-1. For example, a plot of 300 px, 10 nights and x = 145 give index
                    // 4. A tap on the already selected night calls paaNatt. Any other tap only
                    // moves the selection.
                    detectTapGestures { p ->
                        val i = ((p.x / max(size.width - aksB, 1f)) * netter.size).toInt().coerceIn(0, netter.size - 1)
                        // Ny natt: bare velg; allerede valgt: kall paaNatt
                        if (i == valgt) paaNatt(netter[i]) else valgt = i
                    }
                }
                .pointerInput(netter) {
                    // Sveip over grafen flytter valget til natten under fingeren
                    detectHorizontalDragGestures { endring, _ ->
                        valgt = ((endring.position.x / max(size.width - aksB, 1f)) * netter.size)
                            .toInt().coerceIn(0, netter.size - 1)
                    }
                },
        ) {
            Canvas(Modifier.fillMaxSize()) {
                // Plot width is at least 1 px, so the per-night division never uses zero or a
                // negative width.
                val tegnH = size.height - Graf.bunnLuft.toPx()
                val diagrambredde = max(size.width - aksB, 1f)
                // Usable bar height: a score equal to maxVerdi reaches Graf.toppMarg below tegnH,
                // and every bar and line scales as value / maxVerdi × toppLuft.
                val toppLuft = tegnH - Graf.toppMarg.toPx()

                // Rutenett + y-akse-tall til høyre
                for (trinn in 0..3) {
                    // trinn 0 is the baseline, drawn with the thicker grunnlinje and no label;
                    // trinn 1 to 3 are thirds. Labels are right-aligned at size.width, inside the
                    // column right of diagrambredde.
                    val y = tegnH - (trinn / 3f) * toppLuft
                    drawLine(
                        rutenett, Offset(0f, y), Offset(diagrambredde, y),
                        if (trinn == 0) Graf.grunnlinje.toPx() else Graf.haarstrek.toPx(),
                    )
                    if (trinn > 0) {
                        akseTekst(maaler, aksetall[trinn - 1], size.width, y, labelFarge, hoyrestill = true, midtstillLoddrett = true)
                    }
                }

                // Each night gets an equal slot across the plot width, in list order from left to
                // right.
                val slotBredde = diagrambredde / netter.size
                // When a slot is narrower than Graf.soyleBredde, the bar fills the whole slot with
                // square corners; otherwise it takes 68 % of the slot with rounded corners.
                // Example: 300 px and 10 nights give 30 px slots; if that is not narrow, bars are
                // 20.4 px wide and start 4.8 px into their slot.
                val smal = slotBredde < Graf.soyleBredde.toPx()
                val soyleBredde = if (smal) slotBredde else slotBredde * 0.68f
                val soyleHjørne = if (smal) 0f else Graf.soyleHjorne.toPx()
                val minstStolpe = Graf.minSoyle.toPx()
                netter.forEachIndexed { i, natt ->
                    val score = natt.snoreScore
                    // Bars have a minimum height of minSoyle, so a night scoring 0 still shows as
                    // a stub.
                    val høydeStolpe = max(((score / maxVerdi) * toppLuft).toFloat(), minstStolpe)
                    // Centres the bar in its slot; with a full-width bar the offset is 0.
                    val venstreStolpe = i * slotBredde + (slotBredde - soyleBredde) / 2f
                    val erValgt = i == valgt
                    // Når noe er valgt dempes resten
                    val dempet = if (valgt >= 0 && !erValgt) 0.4f else 1f
                    // Colour follows forScore for the night's own score, with alpha 0.4 on the
                    // other bars while a night is selected.
                    drawRoundRect(
                        color = pal.forScore(score).copy(alpha = dempet),
                        topLeft = Offset(venstreStolpe, tegnH - høydeStolpe),
                        size = Size(max(soyleBredde, 1f), høydeStolpe),
                        cornerRadius = CornerRadius(soyleHjørne),
                    )
                }

                // Stiplet snittlinje
                stipletLinje(tegnH - ((snitt / maxVerdi) * toppLuft).toFloat(), diagrambredde, snittFarge.copy(alpha = 0.55f), Graf.markor)

                // Glidende snitt over 7 netter
                if (glidende.size >= 3) {
                    // Each moving-average value is placed at the centre of the slot with the same
                    // index n and scaled like the bars, so the curve lines up with them.
                    val linje = Path()
                    glidende.forEachIndexed { n, v ->
                        val x = n * slotBredde + slotBredde / 2f
                        val y = tegnH - ((v / maxVerdi) * toppLuft).toFloat()
                        // The first point starts the path, and every later point extends it with a
                        // straight segment.
                        if (n == 0) linje.moveTo(x, y) else linje.lineTo(x, y)
                    }
                    drawPath(linje, snittFarge.copy(alpha = 0.85f), style = Stroke(Graf.kurve.toPx()))
                }

                // Markør for valgt natt
                if (valgt >= 0) {
                    // A vertical marker through the centre of the selected slot, from the top of
                    // the canvas down to the baseline.
                    val x = valgt * slotBredde + slotBredde / 2f
                    drawLine(snittFarge.copy(alpha = 0.5f), Offset(x, 0f), Offset(x, tegnH), Graf.markor.toPx())
                }
            }
        }
        // Dato for første og siste natt, med forklaring av kurven i midten
        Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
            // The outer dates are the first and last entries in the order the caller passed,
            // matching the left and right ends of the bars.
            Text(Format.datoKort(netter.first().dateKey), style = MaterialTheme.typography.labelSmall, color = labelFarge)
            Spacer(Modifier.weight(1f))
            Text(stringResource(R.string.graf_sjudager), style = MaterialTheme.typography.labelSmall, color = snittFarge)
            Spacer(Modifier.weight(1f))
            Text(Format.datoKort(netter.last().dateKey), style = MaterialTheme.typography.labelSmall, color = labelFarge)
        }
    }
}

// --- Mønster per ukedag --------------------------------------------------------

/** Snittscore per ukedag. Skjules når færre enn tre ukedager har netter. */
@Composable
fun Ukedagsgraf(dager: List<Statistikk.Ukedag>, modifier: Modifier = Modifier, høyde: Dp = 132.dp) {
    // Only weekdays with at least one night count; with fewer than three the function returns and
    // composes nothing at all.
    val logget = dager.filter { it.netter > 0 }
    if (logget.size < 3) return
    val maxVerdi = max(logget.maxOf { it.snitt }, 10.0)
    // The weekday with the highest average; maxByOrNull keeps the first one on a tie. It is drawn
    // at full alpha and the others at 0.5.
    val dårligst = logget.maxByOrNull { it.snitt }?.dagNr
    val maaler = rememberTextMeasurer()
    val labelFarge = tekstSvak
    val rutenett = MaterialTheme.colorScheme.outlineVariant
    val pal = nivaaer
    val aksetall = listOf(maxVerdi.roundToInt().toString())
    // Read outside the Canvas because akseBand is composable and needs LocalDensity.
    val band = akseBand(maaler)
    Column(modifier.fillMaxWidth()) {
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(høyde)
                .clip(RoundedCornerShape(Hjorne.flis))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
        ) {
            val aksB = maaler.akseBredde(aksetall) + Graf.akseLuft.toPx()
            val bandPx = band.toPx()
            val bunn = size.height - bandPx
            val diagrambredde = max(size.width - aksB, 1f)
            val luft = bunn - Graf.toppMarg.toPx()
            // Seven equal zones; dagNr - 1 picks the zone, so dagNr 1 lands in the leftmost zone.
            val sone = diagrambredde / 7f
            drawLine(rutenett, Offset(0f, bunn), Offset(diagrambredde, bunn), Graf.grunnlinje.toPx())
            drawLine(rutenett, Offset(0f, bunn - luft), Offset(diagrambredde, bunn - luft), Graf.haarstrek.toPx())
            akseTekst(maaler, aksetall[0], size.width, bunn - luft, labelFarge, hoyrestill = true, midtstillLoddrett = true)
            // Every entry in dager gets its short label under its zone, but only days with nights
            // get a bar.
            dager.forEach { dag ->
                val i = dag.dagNr - 1
                val venstreStolpe = i * sone
                if (dag.netter > 0) {
                    // The bar takes 64 % of the zone after an 18 % inset, which centres it.
                    // Example: a 40 px zone gives a 25.6 px bar starting 7.2 px in.
                    val høydeStolpe = max(((dag.snitt / maxVerdi) * luft).toFloat(), Graf.minSoyle.toPx())
                    val erDårligst = dårligst != null && dag.dagNr == dårligst
                    drawRoundRect(
                        color = pal.forScore(dag.snitt).copy(alpha = if (erDårligst) 1f else 0.5f),
                        topLeft = Offset(venstreStolpe + sone * 0.18f, bunn - høydeStolpe),
                        size = Size(sone * 0.64f, høydeStolpe),
                        cornerRadius = CornerRadius(Graf.soyleHjorne.toPx() * 2f),
                    )
                }
                // The label is centred both ways in the band below the baseline.
                akseTekst(maaler, dag.kort, venstreStolpe + sone / 2f, bunn + bandPx / 2f,
                    labelFarge, midtstill = true, midtstillLoddrett = true)
            }
        }
    }
}

// --- Punktsky (korrelasjon) ----------------------------------------------------

/**
 * Punktsky med lineær trendlinje.
 * [xVenstre] og [xHoyre] merker hver sin ende av x-aksen.
 */
@Composable
fun Punktsky(
    punkter: List<Statistikk.Punkt>,
    xVenstre: String,
    xHoyre: String,
    modifier: Modifier = Modifier,
    høyde: Dp = 150.dp,
    medTrend: Boolean = true,
) {
    // With fewer than four points, nothing is drawn and no empty state is shown.
    if (punkter.size < 4) return
    val maaler = rememberTextMeasurer()
    val labelFarge = tekstSvak
    val rutenett = MaterialTheme.colorScheme.outlineVariant
    val trendFarge = MaterialTheme.colorScheme.primary
    val pal = nivaaer
    val xMin = punkter.minOf { it.x }
    val xMaks = punkter.maxOf { it.x }
    // X-spennet er minst 1
    val xStørst = max(xMaks, xMin + 1.0)
    val yMaks = max(punkter.maxOf { it.y }, 10.0)
    // Trendlinje over alle punktene
    val trend = remember(punkter) { Statistikk.retningslinje(punkter) }
    val aksetall = listOf(yMaks.roundToInt().toString())
    val band = akseBand(maaler)
    Column(modifier.fillMaxWidth()) {
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(høyde)
                .clip(RoundedCornerShape(Hjorne.flis))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
        ) {
            val aksB = maaler.akseBredde(aksetall) + Graf.akseLuft.toPx()
            val bandPx = band.toPx()
            val bunn = size.height - bandPx
            val diagrambredde = max(size.width - aksB, 1f)
            val luft = bunn - Graf.toppMarg.toPx()
            // px and py map data onto the plot and clamp to 0..1, so out-of-range values sit on
            // the edges. Example: xMin 2, xStørst 12 and a 200 px plot put x = 7 at 100 px.
            fun px(x: Double) = (((x - xMin) / (xStørst - xMin)).coerceIn(0.0, 1.0) * diagrambredde).toFloat()
            fun py(y: Double) = bunn - ((y / yMaks).coerceIn(0.0, 1.0) * luft).toFloat()

            drawLine(rutenett, Offset(0f, bunn), Offset(diagrambredde, bunn), Graf.grunnlinje.toPx())
            drawLine(rutenett, Offset(0f, bunn - luft), Offset(diagrambredde, bunn - luft), Graf.haarstrek.toPx())
            akseTekst(maaler, aksetall[0], size.width, bunn - luft, labelFarge, hoyrestill = true, midtstillLoddrett = true)

            if (medTrend && trend != null) {
                // The line runs from xMin to xStørst. Its end points go through py, so an end
                // above yMaks or below 0 is pinned to the top or the baseline.
                drawLine(
                    trendFarge.copy(alpha = 0.8f),
                    Offset(px(xMin), py(trend.ved(xMin))),
                    Offset(px(xStørst), py(trend.ved(xStørst))),
                    Graf.kurve.toPx(),
                )
            }
            // Én prikk per punkt, farget etter y-verdien
            punkter.forEach { p ->
                drawCircle(pal.forScore(p.y).copy(alpha = 0.85f), Graf.prikk.toPx(), Offset(px(p.x), py(p.y)))
            }
            // Forklaringstekst i hver ende av x-aksen
            akseTekst(maaler, xVenstre, 0f, bunn + bandPx / 2f, labelFarge, midtstillLoddrett = true)
            // Right-aligned at diagrambredde, so the text ends at the plot edge rather than in the
            // axis column.
            akseTekst(maaler, xHoyre, diagrambredde, bunn + bandPx / 2f, labelFarge, hoyrestill = true, midtstillLoddrett = true)
        }
    }
}

// --- Levende kurve -------------------------------------------------------------

/**
 * Én stolpe per måling, speilet rundt en midtlinje og farget etter hvor mye
 * den ligger over [baseline].
 */
@Composable
fun LiveKurve(
    historikk: List<Float>,
    baseline: Float,
    modifier: Modifier = Modifier,
    høyde: Dp = 96.dp,
) {
    val bakgrunn = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
    val rutenett = MaterialTheme.colorScheme.outlineVariant
    val pal = nivaaer
    Canvas(
        modifier.fillMaxWidth().height(høyde).clip(RoundedCornerShape(Hjorne.flis)).background(bakgrunn),
    ) {
        // Bars are mirrored around this centre line, and the line is drawn even when historikk is
        // empty.
        val midt = size.height / 2f
        drawLine(rutenett, Offset(0f, midt), Offset(size.width, midt), Graf.haarstrek.toPx())
        if (historikk.isEmpty()) return@Canvas
        // The top is at least baseline + 25, and the bottom sits 5 below baseline but never below
        // 0. Example: baseline 40 and a peak of 50 give a range of 35 to 65, so amp 50 fills half
        // of heltHøyde on each side.
        val topp = max(historikk.max(), baseline + 25f)
        val bunn = max(baseline - 5f, 0f)
        // The samples share the full width equally, so pills get thinner as the history grows.
        val slotBredde = size.width / historikk.size.coerceAtLeast(1)
        val heltHøyde = midt - Graf.bunnLuft.toPx()
        historikk.forEachIndexed { i, amp ->
            val halvHøyde = max(((amp - bunn) / (topp - bunn)).coerceIn(0f, 1f) * heltHøyde, Graf.haarstrek.toPx())
            val over = amp - baseline
            // Colour depends on how far amp lies above baseline. Example: amp 58 with baseline 40
            // is 18 above, which picks hoy; anything under 8 gets a faded stille.
            val farge = when {
                over >= 23f -> pal.episk
                over >= 15f -> pal.hoy
                over >= 8f -> pal.lett
                else -> pal.stille.copy(alpha = 0.55f)
            }
            val pilleBredde = max(slotBredde * 0.72f, 1f) // luft mellom pillene
            // A corner radius of half the width rounds the pill ends fully.
            drawRoundRect(
                farge,
                topLeft = Offset(i * slotBredde, midt - halvHøyde), size = Size(pilleBredde, halvHøyde * 2f),
                cornerRadius = CornerRadius(pilleBredde / 2f),
            )
        }
    }
}

// --- Effektstolpe --------------------------------------------------------------

/** Viser en verdi i –100 … +100 som en stolpe ut fra midten. */
@Composable
fun EffektStolpe(verdi: Double, modifier: Modifier = Modifier) {
    // Out-of-range input is clamped, so the bar never reaches past the ends.
    val v = verdi.coerceIn(-100.0, 100.0)
    val strek = MaterialTheme.colorScheme.outline
    val pal = nivaaer
    Canvas(
        modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        val senter = size.width / 2f
        // The length is a share of the half-width. Example: -50 on a 200 px bar draws stille from
        // x = 50 to x = 100.
        val lengde = (abs(v) / 100.0 * senter).toFloat()
        val farge = if (v < 0) pal.stille else pal.episk
        if (v < 0) drawRect(farge, Offset(senter - lengde, 0f), Size(lengde, size.height))
        else drawRect(farge, Offset(senter, 0f), Size(lengde, size.height))
        // The centre line is drawn after the bar, so it stays visible on top of it.
        drawLine(strek, Offset(senter, 0f), Offset(senter, size.height), Graf.kurve.toPx())
    }
}

// --- Tomtilstand for grafer -----------------------------------------------------

/** Felles tomtilstand når det ennå ikke finnes data å tegne. */
@Composable
fun TomGraf(melding: String, modifier: Modifier = Modifier, høyde: Dp = 160.dp) {
    // Uses the same background, corner shape and default height scale as the charts, so an empty
    // state takes a chart's place without changing the layout.
    Box(
        modifier
            .fillMaxWidth()
            .height(høyde)
            .clip(RoundedCornerShape(Hjorne.flis))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center,
    ) {
        Text(melding, style = MaterialTheme.typography.bodyMedium, color = tekstSvak, modifier = Modifier.padding(horizontal = Rom.l))
    }
}

// --- Andelstolpe ----------------------------------------------------------------

/** Enkel andelsstolpe; [prosent] i prosent (0–100). */
@Composable
fun Andelstolpe(prosent: Double, farge: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
        .background(MaterialTheme.colorScheme.surfaceVariant)) {
        // Clamped to 0–100. Example: 25 % of a 240 px bar fills 60 px, and 0 % draws no rectangle
        // at all.
        val w = (prosent.coerceIn(0.0, 100.0) / 100.0 * size.width).toFloat()
        if (w > 0f) drawRect(farge, Offset(0f, 0f), Size(w, size.height))
    }
}
