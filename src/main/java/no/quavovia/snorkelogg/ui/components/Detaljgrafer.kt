package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.TimeZone
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattdetaljer

/** Stolpediagram: én stolpe per bolk i [bolker], høyden skalert mot største verdi.
 *  Aksebåndet nederst viser alltid etikettene; tallene over stolpene
 *  kan slås av med [viseTall]. */
@Composable
fun Stolpegraf(
    bolker: List<Nattdetaljer.Bolk>,
    modifier: Modifier = Modifier,
    høyde: Dp = 130.dp,
    farge: Color? = null,
    viseTall: Boolean = true,
) {
    // Only an all-zero list counts as empty. Negative values still draw a graph, but they get no
    // bar.
    if (bolker.none { it.verdi != 0 }) {
        TomGraf(stringResource(R.string.graf_ingen_maalinger), modifier, høyde)
        return
    }
    // A floor of 1 keeps the division safe.
    val maks = bolker.maxOf { it.verdi }.coerceAtLeast(1)
    val måler = rememberTextMeasurer()
    val tekstfarge = tekstSvak
    val farger = MaterialTheme.colorScheme
    val linje = farger.outlineVariant
    val søyle = farge ?: farger.primary
    val aksehoyde = akseBand(måler)
    // With numbers hidden, only the top margin is reserved above the bars.
    val tallhoyde = if (viseTall) akseBand(måler) else Graf.toppMarg

    Column(modifier = modifier.fillMaxWidth()) {
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(høyde)
                .clip(RoundedCornerShape(Hjorne.flis))
                .background(farger.surfaceVariant.copy(alpha = 0.5f)),
        ) {
            val grunnlinje = size.height - aksehoyde.toPx()
            val søylerom = grunnlinje - tallhoyde.toPx()
            val trinn = size.width / bolker.size
            drawLine(
                linje,
                Offset(0f, grunnlinje),
                Offset(size.width, grunnlinje),
                strokeWidth = Graf.grunnlinje.toPx(),
            )
            bolker.forEachIndexed { i, b ->
                val venstre = i * trinn
                if (b.verdi > 0) {
                    // A minimum height keeps very small values visible.
                    val h = (b.verdi.toFloat() / maks * søylerom)
                        .coerceAtLeast(Graf.minSoyle.toPx())
                    // Every bar that ties with the maximum is drawn fully opaque.
                    val maksSøyle = b.verdi == maks
                    // The bar fills the middle 64 % of its slot. With a 40 px slot, it spans
                    // 7.2–32.8 px.
                    drawRoundRect(
                        color = søyle.copy(alpha = if (maksSøyle) 1f else 0.65f),
                        topLeft = Offset(venstre + trinn * 0.18f, grunnlinje - h),
                        size = Size(trinn * 0.64f, h),
                        cornerRadius = CornerRadius(Graf.soyleHjorne.toPx() * 2f),
                    )
                    if (viseTall) {
                        // The number is centred in the band directly above the bar top.
                        akseTekst(
                            måler, b.verdi.toString(), venstre + trinn / 2f,
                            grunnlinje - h - tallhoyde.toPx() / 2f, tekstfarge, true,
                            midtstillLoddrett = true,
                        )
                    }
                }
                akseTekst(
                    måler, b.etikett, venstre + trinn / 2f,
                    grunnlinje + aksehoyde.toPx() / 2f, tekstfarge, true,
                    midtstillLoddrett = true,
                )
            }
        }
    }
}

/** Stolpediagram med én stolpe per time, merket med timen fra starttidspunktet. */
@Composable
fun Timegraf(
    timer: List<Nattdetaljer.Timetall>,
    modifier: Modifier = Modifier,
    høyde: Dp = 130.dp,
    farge: Color? = null,
) {
    val bolk = timer.map { Nattdetaljer.Bolk(Format.tid(it.timeStart).take(2), it.verdi) }
    Stolpegraf(bolk, modifier, høyde, farge)
}

/**
 * Linjediagram over [punkter] fra [fra] og [til] sekunder fram,
 * skalert mellom [min] og [maks]. Maks og min vises som etiketter ved høyre
 * kant, hele klokketimer i lokal tidssone langs x-aksen. Ligger [grense]
 * innenfor spennet, tegnes en stiplet terskellinje, og arealet der kurven
 * ligger under terskelen tones.
 */
@Composable
fun Tidskurve(
    punkter: List<Nattdetaljer.Kurvepunkt>,
    fra: Long,
    til: Int,
    min: Float,
    maks: Float,
    modifier: Modifier = Modifier,
    hoyde: Dp = 150.dp,
    enhet: String = "",
    grense: Float? = null,
    markeringsfarge: Color? = null,
    kurvefarge: Color? = null,
) {
    // For få punkter til å tegne en kurve.
    if (punkter.size < 2) {
        TomGraf(stringResource(R.string.graf_ingen_maalinger), modifier, hoyde)
        return
    }
    val måler = rememberTextMeasurer()
    val tekstfarge = tekstSvak
    val farger = MaterialTheme.colorScheme
    val linje = farger.outlineVariant
    val kurve = kurvefarge ?: farger.primary
    val terskelfarge = markeringsfarge ?: nivaaer.episk
    val aksehoyde = akseBand(måler)

    val akseTopp = maks.roundToInt().toString() + enhet
    val akseBunn = min.roundToInt().toString() + enhet
    val etiketter = listOf(akseTopp, akseBunn)

    Column(modifier = modifier.fillMaxWidth()) {
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(hoyde)
                .clip(RoundedCornerShape(Hjorne.flis))
                .background(farger.surfaceVariant.copy(alpha = 0.5f)),
        ) {
            val aksekolonne = måler.akseBredde(etiketter) + Graf.akseLuft.toPx()
            val serieBunn = size.height - aksehoyde.toPx()
            // Plass til kurven mellom grunnlinja og toppmargen.
            val grafHøyde = serieBunn - Graf.toppMarg.toPx()
            // A floor of 1 avoids dividing by zero when maks equals min. yFor clamps values outside
            // min..max to the plot edges.
            val spenn = (maks - min).coerceAtLeast(1f)
            // The right-hand band for the maks and min labels is taken out of the curve width.
            val plotBredde = (size.width - aksekolonne).coerceAtLeast(1f)

            fun yFor(v: Float) = serieBunn - ((v - min) / spenn).coerceIn(0f, 1f) * grafHøyde

            fun xFor(sekundI: Int) =
                (sekundI.toFloat() / til.coerceAtLeast(1)).coerceIn(0f, 1f) * plotBredde

            // Nivålinje for maks.
            drawLine(
                linje,
                Offset(0f, yFor(maks)),
                Offset(plotBredde, yFor(maks)),
                strokeWidth = Graf.haarstrek.toPx(),
            )
            // Grunnlinja (min-nivået).
            drawLine(
                linje,
                Offset(0f, serieBunn),
                Offset(plotBredde, serieBunn),
                strokeWidth = Graf.grunnlinje.toPx(),
            )
            // Etiketter for maks og min ved høyre kant, på sine nivålinjer.
            akseTekst(
                måler, akseTopp, size.width, yFor(maks), tekstfarge,
                hoyrestill = true, midtstillLoddrett = true,
            )
            akseTekst(
                måler, akseBunn, size.width, yFor(min), tekstfarge,
                hoyrestill = true, midtstillLoddrett = true,
            )

            // Stiplet terskellinje og tonet areal der kurven ligger under terskelen.
            if (grense != null && grense > min && grense < maks) {
                val yGrense = yFor(grense)
                stipletLinje(yGrense, plotBredde, terskelfarge.copy(alpha = 0.6f), Graf.markor)
                val omraade = Path()
                var aapen = false
                // Builds one closed polygon for each run of points below the threshold. It starts
                // at threshold height under the first low point. It closes at the x of the first
                // point back at or above the threshold, not at the exact crossing.
                for (p in punkter) {
                    if (p.verdi < grense) {
                        val x = xFor(p.sek)
                        if (!aapen) {
                            omraade.moveTo(x, yGrense)
                            aapen = true
                        }
                        omraade.lineTo(x, yFor(p.verdi))
                    } else if (aapen) {
                        omraade.lineTo(xFor(p.sek), yGrense)
                        omraade.close()
                        aapen = false
                    }
                }
                // If the series ends below the threshold, the last run is closed at the last
                // point's x.
                if (aapen) {
                    omraade.lineTo(xFor(punkter.last().sek), yGrense)
                    omraade.close()
                }
                drawPath(omraade, terskelfarge.copy(alpha = 0.22f))
            }

            // Hele klokketimer i lokal tidssone langs x-aksen, med svake timelinjer.
            val forskyvning = TimeZone.getDefault().getOffset(fra).toLong()
            // Finds the first whole local hour strictly after fra. It rounds in local time,
            // then converts back to epoch ms. With a +1 h offset and a local start of 22:17, the
            // first tick is 23:00 local. A start exactly on the hour skips to the next hour. The
            // offset is read once, at fra, and used for every tick.
            var naaTime = ((fra + forskyvning) / 3_600_000L + 1L) * 3_600_000L -
                forskyvning
            // til is widened to Long by the multiplication with 1_000L, so long spans do
            // not overflow Int.
            val sluttMs = fra + til * 1_000L
            // If til is zero or negative, sluttMs is not after naaTime and no ticks
            // are drawn. This also keeps the division below from dividing by zero.
            while (naaTime < sluttMs) {
                // Example: 1 800 s into an 8 h span (28 800 s) on an 800 px plot gives 0.0625 ×
                // 800 = 50 px.
                val x = (naaTime - fra) / 1000f / til * plotBredde
                drawLine(
                    linje.copy(alpha = 0.6f),
                    Offset(x, Graf.toppMarg.toPx()),
                    Offset(x, serieBunn),
                    strokeWidth = Graf.haarstrek.toPx(),
                )
                akseTekst(
                    måler, Format.tid(naaTime).take(2), x,
                    serieBunn + aksehoyde.toPx() / 2f, tekstfarge, true,
                    midtstillLoddrett = true,
                )
                naaTime += 3_600_000L
            }

            // The curve is drawn last so it sits above the shading and the hour lines.
            val sti = Path()
            punkter.forEachIndexed { i, p ->
                val x = xFor(p.sek)
                val y = yFor(p.verdi)
                if (i == 0) sti.moveTo(x, y) else sti.lineTo(x, y)
            }
            drawPath(sti, kurve, style = Stroke(width = Graf.kurve.toPx()))
        }
    }
}
