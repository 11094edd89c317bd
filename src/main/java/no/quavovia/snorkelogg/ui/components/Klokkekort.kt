/*
 * Shows a night's watch health data as one card, or only a fetch button when the night has none.
 * Night fields fill the top tiles. The readings, valid pauses and samples go through
 * Nattsammenstilling to give the pause verdict and the snoring share per sleep phase. fasenavnRes
 * turns phase codes into names, both for the bar labels and for the worst-phase sentence.
 * Spo2Kurve sorts the readings by time and derives a vertical range from the lowest value. It then
 * maps each value and timestamp to canvas pixels and draws the 90 line, the top line, the axis
 * labels, the bars for readings under 90 and the curve.
 */
package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattsammenstilling
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Faserekkefølge lett→dyp→REM, alt annet regnes som våken. */
private fun fasenavnRes(fase: Int): Int = when (fase) {
    // Codes 1–3 are light, deep and REM. Any other value, including 0, is shown as awake.
    1 -> R.string.fase_lett
    2 -> R.string.fase_dyp
    3 -> R.string.fase_rem
    else -> R.string.fase_vaaken
}

/**
 * Klokkekortet: SpO₂, puls, pustepauser og snorkeandel per søvnfase.
 * Uten klokkedata vises bare en knapp for å hente natten fra klokken.
 */
@Composable
fun Klokkekort(
    night: Night,
    helsemaalinger: List<Helsemaaling>,
    gyldigePauser: List<Pustepause>,
    samples: List<Sample>,
    samplePunkter: Int,
    henter: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The level palette is read once. Its episk, stille and hoy colours mark the tiles, and
    // forScore picks each phase bar's colour.
    val np = nivaaer

    // Without watch data the card only shows a fetch button, disabled while a fetch is running,
    // and an empty body.
    if (!night.harKlokkedata) {
        // The Watch icon and the empty trailing body set this state apart from the full card
        // below, which uses the MonitorHeart icon.
        Seksjon(
            tittel = stringResource(R.string.klokke_kort_tittel),
            modifier = modifier,
            ikon = Icons.Filled.Watch,
            handling = {
                TextButton(onClick = onRefresh, enabled = !henter) {
                    Text(
                        stringResource(
                            if (henter) R.string.klokke_henter else R.string.klokke_hent_natt,
                        ),
                    )
                }
            },
        ) {}
        // Returning here means Nattsammenstilling is never called for nights without watch data.
        return
    }

    // Only type 0 readings feed the SpO₂ curve. Pulse and other types are left out.
    val spo2 = helsemaalinger.filter { it.type == 0 }
    // Each entry carries a phase code and a snorkeandel value that the bars read. verstefase picks
    // from this same list and may return null.
    val faser = Nattsammenstilling.perSovnfase(samples, helsemaalinger, samplePunkter)
    val verstefase = Nattsammenstilling.verstefase(faser)
    // The result supplies harNokData, medFall, medMaling and erBekymringsverdig, which decide
    // which pause texts appear.
    val pausefunn = Nattsammenstilling.pausefunn(gyldigePauser)

    Seksjon(
        tittel = stringResource(R.string.klokke_kort_tittel),
        modifier = modifier,
        ikon = Icons.Filled.MonitorHeart,
        hjelp = stringResource(R.string.klokke_kort_om),
    ) {
        // --- Helsemálingen -------------------------------------------------
        val flis = buildList {
            // Every tile is added only when its value is present, so the tiles always keep the
            // order min, average, pulse, under 90. A minimum of 88 is coloured episk and a minimum
            // of 90 is coloured stille.
            night.spo2Min?.let {
                add(Flis(stringResource(R.string.klokke_flis_spo2_min), "$it %", if (it < 90) np.episk else np.stille))
            }
            // The average is rounded for display, so 94.4 shows as 94 % and 94.5 shows as 95 %.
            night.spo2Snitt?.let { add(Flis(stringResource(R.string.klokke_flis_spo2_snitt), "${it.roundToInt()} %")) }
            night.pulsSnitt?.let { add(Flis(stringResource(R.string.klokke_flis_puls), "$it")) }
            if (night.spo2Under90Sek > 0) {
                // The field is in seconds, while Format.varighetKort takes milliseconds.
                add(Flis(stringResource(R.string.klokke_flis_under90), Format.varighetKort(night.spo2Under90Sek * 1000L), np.hoy))
            }
        }
        // The tiles and their spacing appear only when at least one value is present.
        if (flis.isNotEmpty()) {
            // The spacing after the tiles is only added together with them, so the curve does not
            // start with an extra gap.
            Statruter(flis)
            Avstand(16)
        }
        // Needs at least five SpO₂ readings. Spo2Kurve calls minOf and first() on the list, which
        // would throw if it were empty.
        if (spo2.size >= 5) {
            // The curve uses the theme's primary colour, and episk marks readings under 90.
            Spo2Kurve(spo2, episk = np.episk, linje = MaterialTheme.colorScheme.primary)
            Avstand(6)
            Hjelpetekst(stringResource(R.string.klokke_kurve_om))
            Avstand(16)
        }

        // --- Notis ---------------------------------------------------------
        if (pausefunn.harNokData) {
            // medFall and medMaling fill the two format arguments of the verdict string, in that
            // order.
            Text(
                stringResource(R.string.klokke_pauser_dom, pausefunn.medFall, pausefunn.medMaling),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The advice line is shown only in addition to the verdict, never without it.
            if (pausefunn.erBekymringsverdig) {
                Avstand(6)
                Hjelpetekst(stringResource(R.string.klokke_pauser_raad))
            }
            Avstand(16)
        } else if (gyldigePauser.isNotEmpty()) {
            // Pauses exist but are too few to judge. With no pauses at all nothing is shown.
            Hjelpetekst(stringResource(R.string.klokke_pauser_for_lite))
            Avstand(16)
        }

        // --- Hvor pustevanskeligheter skjer -------------------------------
        if (faser.isNotEmpty()) {
            // The section title and the rows appear only when at least one phase has a result.
            SeksjonTittel(stringResource(R.string.klokke_faser_tittel))
            faser.forEach { f ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(28.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(fasenavnRes(f.fase)),
                        modifier = Modifier.width(64.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = tekstSvak,
                    )
                    // The bar gets weight 1 between the fixed 64 dp name and the 36 dp percentage,
                    // so it takes whatever width the row has left.
                    Andelstolpe(
                        prosent = f.snorkeandel,
                        farge = np.forScore(f.snorkeandel),
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(Rom.s))
                    // The number is rounded to a whole percent, while the bar and its colour use
                    // the unrounded share.
                    Text(
                        "${f.snorkeandel.roundToInt()} %",
                        modifier = Modifier.width(36.dp),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
            Avstand(8)
            // The sentence naming the worst phase uses the same phase-name lookup as the row
            // labels above.
            Hjelpetekst(
                verstefase?.let {
                    // The phase name is lowercased because it goes in mid-sentence. With no worst
                    // phase the text says snoring is even across phases.
                    stringResource(R.string.klokke_verste_fase, stringResource(fasenavnRes(it.fase)).lowercase())
                } ?: stringResource(R.string.klokke_faser_jevnt),
            )
        }
    }
}

/** SpO₂-kurve over natten. Nedre akse ligger 2 prosentpoeng under laveste måling, mellom 80 og 90 %. */
@Composable
private fun Spo2Kurve(maalinger: List<Helsemaaling>, episk: Color, linje: Color) {
    // The half-transparent background lets the card surface show through behind the plot.
    val bakgrunn = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val ramme = MaterialTheme.colorScheme.outlineVariant
    val tekstFarge = tekstSvak
    // The measurer is remembered across recompositions and is used both to size the axis strip and
    // to draw the labels.
    val maaler = rememberTextMeasurer()
    // Sorted by time so the path runs left to right and first/last give the time span.
    val sortert = maalinger.sortedBy { it.tSec }
    val (nedre, ovre) = run {
        val laveste = sortert.minOf { it.verdi }
        // Lower axis bound is min(lowest, 92) − 2, floored at 80. Lowest 95 gives 90, lowest 85
        // gives 83, lowest 70 gives 80. The top stays fixed at 100.
        max(80f, min(laveste, 92f).let { it - 2f }) to 100f
    }
    // Both bounds are rounded only for the labels. A lower bound of 83.4 is labelled "83 %", but
    // the top line and the y mapping still use 83.4.
    val topp = 100f.roundToInt()
    val bunn = nedre.roundToInt()
    // Index 0 is the top label and index 1 the bottom label. akseBredde measures both so the strip
    // fits the wider one.
    val merker = listOf("$topp %", "$bunn %")
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(Hjorne.flis))
            .background(bakgrunn),
    ) {
        // The strip width is the widest label plus Graf.akseLuft. It is recomputed on every draw,
        // so a size change reflows the plot.
        val aksen = maaler.akseBredde(merker) + Graf.akseLuft.toPx()
        // The right-hand strip is kept for the axis labels. Plot width is held at least 1 px so
        // narrow canvases or wide labels never give a zero or negative width.
        val plotBredde = (size.width - aksen).coerceAtLeast(1f)
        // luft keeps points at exactly nedre or 100 off the clipped edges.
        val luft = Graf.bunnLuft.toPx()
        // Verdi til y-koordinat, med luft over og under kurven.
        fun y(v: Float) = size.height - luft - ((v - nedre) / (ovre - nedre)).coerceIn(0f, 1f) * (size.height - 2 * luft)
        // When the lower bound is 90, this dashed line sits on the bottom edge of the plot.
        stipletLinje(y(90f), plotBredde, episk.copy(alpha = 0.55f), Graf.markor)
        // y(100f) is the top of the plotting band, luft below the canvas edge. With nedre 90, a
        // value of 95 maps to the vertical middle. Values below nedre clamp to the bottom band.
        drawLine(ramme, Offset(0f, y(100f)), Offset(plotBredde, y(100f)), strokeWidth = Graf.haarstrek.toPx())
        // Both labels are right-aligned at the full canvas width inside the reserved strip, and
        // each is vertically centred on its line.
        akseTekst(maaler, merker[0], size.width, y(100f), tekstFarge, hoyrestill = true, midtstillLoddrett = true)
        akseTekst(maaler, merker[1], size.width, y(nedre), tekstFarge, hoyrestill = true, midtstillLoddrett = true)
        // Sorting by time makes first and last the earliest and latest readings.
        val t0 = sortert.first().tSec
        val t1 = sortert.last().tSec
        // If every reading shares one timestamp, the span is forced to 1 to avoid dividing by
        // zero, and all points land at x = 0.
        val spenn = (t1 - t0).coerceAtLeast(1)
        // With t0 0, t1 3600 and a plot width of 300 px, a reading at 1800 s lands at x = 150.
        fun xv(tSec: Int) = (tSec - t0).toFloat() / spenn * plotBredde
        // Bars under 90 % are centred on their x and run down from the 90 line. A lower value
        // gives a larger y, so the height stays positive.
        val bredde = Graf.prikk.toPx()
        // Markerer målinger under 90 %.
        sortert.filter { it.verdi < 90f }.forEach { m ->
            drawRect(
                color = episk.copy(alpha = 0.22f),
                topLeft = Offset(xv(m.tSec) - bredde / 2f, y(90f)),
                size = Size(bredde, y(m.verdi) - y(90f)),
            )
        }
        // Every reading becomes one vertex, joined by straight segments in time order.
        val vei = Path()
        sortert.forEachIndexed { i, m ->
            val x = xv(m.tSec)
            val yy = y(m.verdi)
            // The first point starts the path with moveTo. Otherwise the curve would be drawn from
            // the canvas origin.
            if (i == 0) vei.moveTo(x, yy) else vei.lineTo(x, yy)
        }
        // The curve is drawn last, so it sits above the bars, the 90 line and the top line.
        drawPath(vei, color = linje, style = Stroke(width = Graf.kurve.toPx()))
    }
}
