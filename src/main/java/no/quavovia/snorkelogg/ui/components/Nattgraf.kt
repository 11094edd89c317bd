/*
 * Draws a night's recording as two Compose views: a list with one row per hour block, and a
 * timeline chart of samples with a legend under it. The hour list keeps no selection state of its
 * own. It highlights the row whose timeStart equals valgtTime and reports taps through onValg, so
 * the caller must pass the new value back. The timeline keeps a marker index that resets when the
 * sample list changes, and taps or horizontal drags set it through indeksVed. The chart height is
 * the plot height plus one row for each non-empty track plus the hour-label band. The Canvas
 * paints grid, threshold, bars, tracks, hour ticks, marks and the selection marker in that order,
 * and Nattforklaring then lists only the kinds of marks that were drawn.
 */
package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattanalyse
import no.quavovia.snorkelogg.util.Timeblokk

/**
 * Én rad per time: klokkeslett, nivåstolpe og score. Valgt rad viser detaljer; trykk igjen opphever valget.
 */
@Composable
fun TimeForTimeListe(blokker: List<Timeblokk>, valgtTime: Long?, onValg: (Long?) -> Unit, modifier: Modifier = Modifier, onApne: ((Long) -> Unit)? = null) {
    // An empty list composes nothing, not even the worst-hour hint.
    if (blokker.isEmpty()) return
    // maxByOrNull keeps the first block with the highest score, so ties go to the earliest row in
    // list order.
    val verste = blokker.maxByOrNull { it.score }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        for (b in blokker) {
            // A row counts as active only on an exact timeStart match, and any row sharing that
            // timeStart is highlighted too.
            val aktiv = valgtTime != null && b.timeStart == valgtTime
            // A click on the active row sends null to clear the selection, and a click on any
            // other row sends its timeStart; the highlight changes only after the caller passes
            // that value back.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(Hjorne.brikke))
                    .background(if (aktiv) MaterialTheme.colorScheme.primary.copy(alpha = 0.13f) else Color.Transparent)
                    .clickable { onValg(if (aktiv) null else b.timeStart) }
                    .padding(horizontal = Rom.s, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    Format.tid(b.timeStart),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (aktiv) MaterialTheme.colorScheme.primary else tekstSvak,
                    maxLines = 1,
                    modifier = Modifier.widthIn(min = 40.dp),
                )
                Column(Modifier.weight(1f).padding(horizontal = Rom.s), horizontalAlignment = Alignment.Start) {
                    TimeStolpe(b)
                    if (aktiv) {
                        Spacer(Modifier.height(5.dp))
                        // Only the active row builds this text: snoring time, block length and
                        // rounded peak dB, with the clip count added only when it is positive.
                        val detalj = buildString {
                            append(stringResource(R.string.graf_time_om, Format.varighetKort(b.snorkeMs), Format.varighetKort(b.varighetMs), b.maksDb.roundToInt()))
                            if (b.antallKlipp > 0) append(stringResource(R.string.graf_time_klipp, b.antallKlipp))
                        }
                        Text(detalj, style = MaterialTheme.typography.labelSmall, color = tekstSvak)
                    }
                }
                // The score is shown to one decimal and coloured by nivaaer.forScore, so the
                // colour follows the raw score and not the rounded text.
                Text(
                    Format.enDesimal(b.score),
                    style = MaterialTheme.typography.titleSmall,
                    color = nivaaer.forScore(b.score),
                    textAlign = TextAlign.End, maxLines = 1,
                    modifier = Modifier.widthIn(min = 38.dp),
                )
                // The arrow button is shown only when onApne is given, and it passes the block's
                // timeStart onward instead of toggling the selection.
                if (onApne != null) {
                    IconButton(onClick = { onApne(b.timeStart) }) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.natt_apne_time), tint = tekstSvak)
                    }
                }
            }
        }
        // The worst-hour hint needs at least three blocks; with one or two the worst hour is plain
        // from the list.
        if (verste != null && blokker.size >= 3) {
            Spacer(Modifier.height(Rom.xs))
            Hjelpetekst(stringResource(R.string.graf_verste_time, Format.tid(verste.timeStart)))
        }
    }
}

/** Én horisontal stolpe delt etter hvor lenge timen var på hvert nivå. */
@Composable
private fun TimeStolpe(t: Timeblokk) {
    // Raising the length to at least 1 ms keeps the division below finite; a zero-length block
    // then uses its raw ms values as fractions.
    val varighet = t.varighetMs.coerceAtLeast(1L).toFloat()
    val bakgrunn = MaterialTheme.colorScheme.surfaceVariant
    val nf = nivaaer
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(9.dp)
            .clip(RoundedCornerShape(4.5.dp))
            .background(bakgrunn),
    ) {
        // x is the left edge of the next segment, so segments stack left to right as stille, lett,
        // hoy, episk. Example: varighet 3 600 000 ms on 200 px with stille 1 800 000 and lett 900
        // 000 gives stille 0–100 px, lett 100–150 px, and the background for the rest.
        var x = 0f
        val deler = listOf(
            t.stilleMs to nf.stille.copy(alpha = 0.42f),
            t.lettMs to nf.lett,
            t.hoyMs to nf.hoy,
            t.episkMs to nf.episk,
        )
        for ((ms, farge) in deler) {
            val bredde = (ms / varighet) * size.width
            // Zero-width parts are skipped and do not move x; anything past the width is cut off
            // by the rounded clip.
            if (bredde > 0f) {
                drawRect(farge, topLeft = Offset(x, 0f), size = Size(bredde, size.height))
                x += bredde
            }
        }
    }
}

/**
 * Tidslinjen for natta:
 *  • én søyle per tidsluke, høyde etter høyeste topp og farge etter høyeste nivå i luka;
 *  • valgfrie bolk-spor under grafen – stilling først, deretter fase;
 *  • strek og klokkeslett ved hver hele time;
 *  • prikker for episke sekunder og trekanter for høye sekunder;
 *  • en loddrett markør for valgt måling, satt med trykk eller vannrett dra.
 */
@Composable
fun NattTidslinje(
    samples: List<Sample>, startTid: Long = 0L, startSek: Int = 10, modifier: Modifier = Modifier,
    hoyde: Dp = 190.dp, terskelDb: Float = 0f,
    episkSek: List<Int> = emptyList(), hoySek: List<Int> = emptyList(),
    stillingBolk: List<Nattanalyse.Bolk> = emptyList(),
    faseBolk: List<Nattanalyse.Bolk> = emptyList(),
    vinduFra: Int? = null, vinduTil: Int? = null,
) {
    // With no samples a placeholder of the same height is shown, and no marker state is created.
    if (samples.isEmpty()) {
        TomGraf(stringResource(R.string.graf_ingen_maalinger), modifier, hoyde)
        return
    }

    // Indeks for valgt måling; -1 = ingen
    var markorIdx by remember(samples) { mutableIntStateOf(-1) }

    val maaler = rememberTextMeasurer()
    val tekstFarge = tekstSvak
    val gitterFarge = MaterialTheme.colorScheme.outlineVariant
    val linjeFarge = MaterialTheme.colorScheme.primary
    val flate = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val nf = nivaaer
    // Farge per søvnfase (2 = dyp, 3 = REM, 1 = lett, 0 = våken)
    val faseFarger = mapOf(
        2 to MaterialTheme.colorScheme.primary,
        3 to MaterialTheme.colorScheme.tertiary,
        1 to MaterialTheme.colorScheme.primary.copy(alpha = 0.45f),
        0 to MaterialTheme.colorScheme.outline,
    )
    // Farge per sovestilling (0 = rygg, 1 = side, 2 = mage)
    val stillingFarger = mapOf(
        0 to nf.episk,
        1 to nf.stille,
        2 to nf.lett,
    )
    // sluttSek is the span that fills the whole plot width: the last sample's tSec plus startSek.
    // Example: last tSec 28 790 and startSek 10 give 28 800 s, which is 8 h.
    val sluttSek = samples.last().tSec + startSek
    // getOrNull turns the -1 default, or any stale index, into null, which means nothing is
    // selected.
    val valgt = samples.getOrNull(markorIdx)
    // Bare spor med data tar plass
    val sporListe = listOfNotNull(stillingBolk.takeIf { it.isNotEmpty() }, faseBolk.takeIf { it.isNotEmpty() })
    // Each track reserves its own height plus the gap above it.
    val sporRad = Graf.sporHoyde + Graf.sporLuft
    // aksePlass is the band under the tracks that holds the hour labels.
    val aksePlass = akseBand(maaler)
    // Example: with both tracks present the box is hoyde + 2 × (sporHoyde + sporLuft) + aksePlass.
    val bandHoyde = hoyde + sporRad * sporListe.size + aksePlass

    // Aksegrenser, og tre etiketter jevnt fordelt over minste snitt
    val dMin = samples.minOf { it.avgDb }.coerceAtLeast(1f)
    // The span is kept at 12 dB or more so that a quiet night does not stretch tiny changes.
    // Example: dMin 30 and a top peak of 38 give dMax 42.
    val dMax = maxOf(samples.maxOf { it.maxDb }, dMin + 12f)
    // Labels sit at one, two and three thirds of the span: with dMin 30 and dMax 42 they read 34,
    // 38 and 42.
    val aksetall = (1..3).map { (dMin + (dMax - dMin) * it / 3f).roundToInt().toString() }
    // The gutter is the width of the widest of the three labels plus a gap; taps, drags and the
    // Canvas all leave it out of the plot.
    val akseB = with(LocalDensity.current) { maaler.akseBredde(aksetall) + Graf.akseLuft.toPx() }

    // The layout stacks three parts: a status row, the chart box, then the legend.
    Column(modifier) {
        // Statuslinje: valgt måling, eller nattens tidsrom og et hint
        Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // With a selection the row shows the sample's level dot, its clock time, the level
            // name and its peak and average dB; otherwise it shows the night's start–end range and
            // a drag hint.
            if (valgt != null) {
                Prikk(nf.forNivaa(valgt.level), 8.dp)
                Spacer(Modifier.widthIn(min = 6.dp))
                Text(
                    Format.tidspunktIntoNatt(startTid, valgt.tSec),
                    style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.widthIn(min = Rom.s))
                Text(
                    stringResource(R.string.graf_topp, stringResource(Level.navnRes(valgt.level)), valgt.maxDb.roundToInt(), valgt.avgDb.roundToInt()),
                    style = MaterialTheme.typography.labelMedium, color = tekstSvak,
                    maxLines = 1,
                )
            } else {
                // The end time is startTid plus sluttSek in milliseconds, the same span the x axis
                // covers.
                Text(
                    "${Format.tid(startTid)} – ${Format.tid(sluttSek * 1000L + startTid)}",
                    style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.widthIn(min = Rom.s))
                Text(stringResource(R.string.graf_dra), style = MaterialTheme.typography.labelMedium, color = tekstSvak)
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth().height(bandHoyde)
                .clip(RoundedCornerShape(Hjorne.flis))
                .background(flate)
                .pointerInput(samples) {
                    // Keyed on samples, so the handlers capture the current list and sluttSek. Like
                    // xFor below, a position counts against the plot width left of the gutter.
                    detectTapGestures { pos -> markorIdx = indeksVed(pos.x, size.width - akseB, samples, sluttSek) }
                }
                .pointerInput(samples) {
                    // onDragStart places the marker at the touch point before any movement, and
                    // each drag event moves it to the pointer's current x; the drag amount is
                    // ignored.
                    detectHorizontalDragGestures(
                        onDragStart = { pos -> markorIdx = indeksVed(pos.x, size.width - akseB, samples, sluttSek) },
                        onHorizontalDrag = { change, _ -> markorIdx = indeksVed(change.position.x, size.width - akseB, samples, sluttSek) },
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The Canvas covers the whole box: the plot on top, then the tracks, then the hour
            // labels, with the right-hand gutter holding the dB labels.
            Canvas(Modifier.fillMaxSize()) {
                // The plot keeps at least 1 px.
                val plotBredde = (size.width - akseB).coerceAtLeast(1f)
                // gulv is the baseline in px; everything below it belongs to the tracks and the
                // hour labels.
                val gulv = hoyde.toPx()
                val topp = Graf.toppMarg.toPx()
                val spenn = gulv - topp
                val sporH = Graf.sporHoyde.toPx()
                val sporL = Graf.sporLuft.toPx()
                // yFor maps dMin to gulv and dMax to topp, clamped to that range. Example: dMin
                // 30, dMax 42, gulv 500 and topp 20 give spenn 480, so 36 dB lands at 500 − 0.5 ×
                // 480 = 260.
                fun yFor(db: Float): Float = gulv - ((db - dMin) / (dMax - dMin)).coerceIn(0f, 1f) * spenn
                // xFor scales seconds across the plot width and clamps them, so marks past
                // sluttSek stick to the right edge.
                fun xFor(sek: Int): Float = (sek.toFloat() / sluttSek).coerceIn(0f, 1f) * plotBredde

                // Grunnlinje og tre hårstreker, med etikett på de tre øverste
                for (i in 0 until 4) {
                    // i = 0 is the thicker baseline; i = 1 to 3 fall at the thirds and get
                    // right-aligned labels at the box's right edge, inside the gutter.
                    val y = gulv - i / 3f * spenn
                    drawLine(
                        color = gitterFarge, start = Offset(0f, y), end = Offset(plotBredde, y),
                        strokeWidth = (if (i == 0) Graf.grunnlinje else Graf.haarstrek).toPx(),
                    )
                    if (i > 0) {
                        akseTekst(maaler, aksetall[i - 1], size.width, y, tekstFarge, hoyrestill = true, midtstill = true)
                    }
                }
                // Stiplet terskellinje når den ligger innenfor aksen
                if (terskelDb > dMin && terskelDb < dMax) {
                    // The bounds are strict, so a threshold equal to dMin or dMax draws no line,
                    // and neither does the default 0, since dMin is at least 1.
                    stipletLinje(yFor(terskelDb), plotBredde, tekstFarge.copy(alpha = 0.5f))
                }

                // Målingene samles i luker: høyeste topp, høyeste nivå og første sekund per luke
                val antall = (plotBredde / Graf.soyleBredde.toPx()).toInt().coerceAtLeast(1)
                val luke = plotBredde / antall
                // A level of -1 marks an empty bucket, and a first second of -1 means none has
                // been set yet.
                val toppDb = FloatArray(antall)
                val lukeNivaa = IntArray(antall) { -1 }
                val forsteSek = IntArray(antall) { -1 }
                for (s in samples) {
                    // Each sample goes to the bucket for its share of sluttSek. Example: tSec 14
                    // 400 with sluttSek 28 800 and 75 buckets gives 37.5, which becomes bucket 37.
                    val k = (s.tSec.toFloat() / sluttSek * antall).toInt().coerceIn(0, antall - 1)
                    if (s.maxDb > toppDb[k]) toppDb[k] = s.maxDb
                    if (s.level > lukeNivaa[k]) lukeNivaa[k] = s.level
                    // This keeps the first sample met in list order, which is the earliest only if
                    // the list is sorted by tSec.
                    if (forsteSek[k] < 0) forsteSek[k] = s.tSec
                }
                for (k in 0 until antall) {
                    val niva = lukeNivaa[k]
                    // Empty buckets leave a gap in the chart.
                    if (niva >= 0) {
                        val y = yFor(toppDb[k])
                        // Each bar is at least two hairlines tall, so a bucket at dMin still
                        // shows.
                        val soyleH = (gulv - y).coerceAtLeast(Graf.haarstrek.toPx() * 2f)
                        // Luker utenfor det valgte vinduet dempes
                        val utenfor = vinduFra != null && vinduTil != null && (forsteSek[k] < vinduFra || forsteSek[k] >= vinduTil)
                        // Quiet buckets use 0.38 alpha and the others 0.95. A bucket is outside
                        // the window when its first second is not in [vinduFra, vinduTil), and
                        // such buckets drop to 22 % of that alpha; both bounds must be set for
                        // dimming.
                        var alfa = if (niva == 0) 0.38f else 0.95f
                        if (utenfor) alfa *= 0.22f
                        // Bars take 84 % of their bucket, which leaves a gap between them, and are
                        // at least 1 px wide.
                        drawRoundRect(
                            nf.forNivaa(niva).copy(alpha = alfa),
                            topLeft = Offset(k * luke, y),
                            size = Size((0.84f * luke).coerceAtLeast(1f), soyleH),
                            cornerRadius = CornerRadius(Graf.soyleHjorne.toPx()),
                        )
                    }
                }

                // Bolk-spor under grafen; hvert spor flytter neste ned
                var sporY = gulv + sporL
                // Draws a faint full-width band, then one rounded segment for each block, skipping
                // codes with no colour, then moves sporY down a row. Stilling is therefore drawn
                // before fase, in the same order the box height reserved space for them.
                fun tegnSpor(bolker: List<Nattanalyse.Bolk>, farger: Map<Int, Color>) {
                    val radius = CornerRadius(sporH / 2f)
                    drawRoundRect(gitterFarge.copy(alpha = 0.35f), topLeft = Offset(0f, sporY), size = Size(plotBredde, sporH), cornerRadius = radius)
                    for (bolk in bolker) {
                        val fra = xFor(bolk.fraSek)
                        val til = xFor(bolk.tilSek)
                        val farge = farger[bolk.kode] ?: continue
                        // Unlike the bars, a track block is dimmed only when it lies wholly
                        // outside [vinduFra, vinduTil); partial overlap keeps full colour.
                        val utenfor = vinduFra != null && vinduTil != null && (bolk.tilSek <= vinduFra || bolk.fraSek >= vinduTil)
                        drawRoundRect(
                            farge.copy(alpha = if (utenfor) 0.2f else 0.85f),
                            topLeft = Offset(fra, sporY), size = Size((til - fra).coerceAtLeast(1f), sporH),
                            cornerRadius = radius,
                        )
                    }
                    sporY += sporH + sporL
                }
                if (stillingBolk.isNotEmpty()) tegnSpor(stillingBolk, stillingFarger)
                if (faseBolk.isNotEmpty()) tegnSpor(faseBolk, faseFarger)
                // sporBunn is the bottom of the last track drawn, which is gulv when there are no
                // tracks.
                val sporBunn = sporY - sporL

                // Strek og klokkeslett ved hver hele lokale time
                val forskyvning = TimeZone.getDefault().getOffset(startTid).toLong()
                // Finds the first whole local hour after startTid: add the zone offset, round down
                // to the hour, add one hour, then remove the offset. The offset read at startTid
                // is used for every tick of the night.
                var time = ((startTid + forskyvning) / 3_600_000L + 1L) * 3_600_000L - forskyvning
                val sluttMs = startTid + sluttSek * 1000L
                while (time < sluttMs) {
                    // Converts the tick's millisecond offset to seconds over sluttSek, as xFor
                    // does, but without clamping; the loop already stops before sluttMs.
                    val x = (time - startTid) / 1000f / sluttSek * plotBredde
                    drawLine(gitterFarge.copy(alpha = 0.8f), Offset(x, topp), Offset(x, gulv), strokeWidth = Graf.haarstrek.toPx())
                    // Only the first two characters of Format.tid are shown, centred in the label
                    // band under the last track.
                    akseTekst(maaler, Format.tid(time).take(2), x, sporBunn + aksePlass.toPx() / 2f, tekstFarge, midtstillLoddrett = true, midtstill = true)
                    time += 3_600_000L
                }

                // Episke sekunder som prikker i toppmargen, høye som trekanter på grunnlinjen
                for (sek in episkSek) {
                    // Episk seconds become dots halfway up the top margin, above the bars.
                    drawCircle(nf.episk, Graf.prikk.toPx(), Offset(xFor(sek), topp / 2f))
                }
                for (sek in hoySek) {
                    val x = xFor(sek)
                    // Each triangle is d tall with a half-base of 0.7 d and its base on the
                    // baseline.
                    val d = Graf.prikk.toPx() * 1.8f
                    val trekant = Path().apply {
                        moveTo(x, gulv - d); lineTo(x - d * 0.7f, gulv); lineTo(x + d * 0.7f, gulv); close()
                    }
                    drawPath(trekant, nf.hoy.copy(alpha = 0.9f))
                }

                // Valgt måling: loddrett markør gjennom sporene og prikk på toppen
                if (valgt != null) {
                    // The marker runs from the top margin down through every track, and its dot
                    // sits at the sample's peak height.
                    val x = xFor(valgt.tSec)
                    drawLine(linjeFarge.copy(alpha = 0.75f), Offset(x, topp), Offset(x, sporBunn), strokeWidth = Graf.markor.toPx())
                    drawCircle(linjeFarge, Graf.prikk.toPx() * 1.3f, Offset(x, yFor(valgt.maxDb)))
                }
            }
        }
        // Legend entries follow the same emptiness checks that decided what was drawn.
        Nattforklaring(
            harKlipp = episkSek.isNotEmpty(), harOpphold = hoySek.isNotEmpty(),
            harStilling = stillingBolk.isNotEmpty(),
            harFase = faseBolk.isNotEmpty(), faseFarger = faseFarger, stillingsFarger = stillingFarger,
        )
    }
}

/** Forklaringsradene under grafen: nivåene alltid; klipp, opphold, stilling og fase bare når de finnes. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Nattforklaring(
    harKlipp: Boolean,
    harOpphold: Boolean,
    harStilling: Boolean,
    harFase: Boolean,
    faseFarger: Map<Int, Color>,
    stillingsFarger: Map<Int, Color>,
) {
    val np = nivaaer
    // The four level flags always appear; the klipp and opphold flags reuse the episk and hoy
    // colours of the dots and triangles.
    FlowRow(Modifier.fillMaxWidth().padding(top = Rom.s), horizontalArrangement = Arrangement.spacedBy(Rom.m), verticalArrangement = Arrangement.spacedBy(Rom.xs)) {
        NivaaFlagg(stringResource(R.string.nivaa_stille), np.stille)
        NivaaFlagg(stringResource(R.string.nivaa_lett), np.lett)
        NivaaFlagg(stringResource(R.string.nivaa_hoy), np.hoy)
        NivaaFlagg(stringResource(R.string.nivaa_episk), np.episk)
        if (harKlipp) NivaaFlagg(stringResource(R.string.graf_klipp_kort), np.episk)
        if (harOpphold) NivaaFlagg(stringResource(R.string.graf_opphold_kort), np.hoy)
    }
    if (harStilling) {
        FlowRow(Modifier.fillMaxWidth().padding(top = Rom.xs), horizontalArrangement = Arrangement.spacedBy(Rom.m), verticalArrangement = Arrangement.spacedBy(Rom.xs)) {
            Text(stringResource(R.string.graf_spor_stilling), style = MaterialTheme.typography.labelSmall, color = tekstSvak)
            // The fallbacks match the colours the timeline puts in the map.
            NivaaFlagg(stringResource(R.string.stilling_rygg), stillingsFarger[0] ?: np.episk)
            NivaaFlagg(stringResource(R.string.stilling_side), stillingsFarger[1] ?: np.stille)
            NivaaFlagg(stringResource(R.string.stilling_mage), stillingsFarger[2] ?: np.lett)
        }
    }
    if (harFase) {
        FlowRow(Modifier.fillMaxWidth().padding(top = Rom.xs), horizontalArrangement = Arrangement.spacedBy(Rom.m), verticalArrangement = Arrangement.spacedBy(Rom.xs)) {
            Text(stringResource(R.string.graf_spor_fase), style = MaterialTheme.typography.labelSmall, color = tekstSvak)
            // Phases are listed as dyp, REM, lett, våken, and any code missing from the map is
            // left out.
            listOf(2 to R.string.fase_dyp, 3 to R.string.fase_rem, 1 to R.string.fase_lett, 0 to R.string.fase_vaaken).forEach { (kode, navn) ->
                faseFarger[kode]?.let { NivaaFlagg(stringResource(navn), it) }
            }
        }
    }
}

/** Indeksen til målingen nærmest x-posisjonen, regnet om til sekunder over [sluttSek]. */
private fun indeksVed(x: Float, bredde: Float, samples: List<Sample>, sluttSek: Int): Int {
    // An empty list gives index 0.
    if (samples.isEmpty()) return 0
    // The fraction is clamped, so positions in the gutter select the end of the night. Example: x
    // 150 in a 300 px plot with sluttSek 28 800 gives second 14 400.
    val andel = (x / bredde.coerceAtLeast(1f)).coerceIn(0f, 1f)
    val sek = (andel * sluttSek).roundToInt()
    // A linear scan finds the sample whose tSec is nearest that second, keeping the first index on
    // ties.
    return samples.indices.minBy { abs(samples[it].tSec - sek) }
}

/**
 * One legend entry: a 6 dp colour dot, a small gap and the label.
 */
@Composable
private fun NivaaFlagg(navn: String, farge: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Prikk(farge, 6.dp)
        Spacer(Modifier.widthIn(min = 4.dp))
        Text(navn, style = MaterialTheme.typography.labelSmall, color = tekstSvak)
    }
}
