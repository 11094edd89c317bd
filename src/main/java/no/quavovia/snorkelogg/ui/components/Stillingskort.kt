/*
 * Draws a card that summarises sleeping position over the nights that carry position data.
 * Stillingskort sums the rygg, side and mage milliseconds over those nights and opens a Seksjon.
 * If Sovestilling.erTroverdig rejects the totals, the card shows only a help text. Otherwise it
 * draws Fordelingsstolpe with three Stillingsflagg below it, then the snore shares and a verdict
 * from Sovestilling.ryggfunn, but only when funn.harNokData holds. The same nivaaer colours pair
 * with the positions in both the bar and the flags, so their order must stay in step.
 */
package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Sovestilling

/**
 * Sovestilling over nettene som har stillingsdata: fordeling rygg/side/mage,
 * snorkeandel på rygg mot andre stillinger, og om snorkingen ser ut til å
 * avhenge av stillingen (se [Sovestilling]). Vises ikke uten stillingsdata.
 */
@Composable
fun Stillingskort(
    nights: List<Night>,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Bare netter med stillingsdata.
    val stillingNetter = nights.filter { it.harStillingsdata }
    // Returning before any UI leaves the card out entirely rather than empty, and ryggfunn is
    // never called on an empty list.
    if (stillingNetter.isEmpty()) return

    // Totals are Long milliseconds over the filtered nights only. For example, two nights with
    // ryggMs 3_600_000 and 1_800_000 give rygg = 5_400_000.
    val rygg = stillingNetter.sumOf { it.ryggMs }
    val side = stillingNetter.sumOf { it.sideMs }
    val mage = stillingNetter.sumOf { it.mageMs }
    // Snorkeandel per stilling, se [Sovestilling.ryggfunn].
    val funn = Sovestilling.ryggfunn(stillingNetter)
    // episk colours rygg, stille colours side and lett colours mage, in the bar, the flags and the
    // tiles alike.
    val s = nivaaer

    Seksjon(
        tittel = stringResource(R.string.stilling_kort_tittel),
        ikon = Icons.Filled.Bed,
        undertittel = if (stillingNetter.size == 1) {
            // A single night needs no count, so the subtitle is dropped; two or more nights show
            // the number.
            null
        } else {
            stringResource(R.string.stilling_kort_netter, stillingNetter.size)
        },
        modifier = modifier,
        onClick = onClick,
    ) {
        // Utroverdig fordeling: vis en forklaring i stedet for tall.
        if (!Sovestilling.erTroverdig(rygg, side, mage)) {
            Hjelpetekst(stringResource(R.string.stilling_utroverdig))
            // return@Seksjon leaves only the content lambda, so the section header still renders
            // above the explanation.
            return@Seksjon
        }

        // Fordeling rygg/side/mage som én stolpe.
        Fordelingsstolpe(
            ryggMs = rygg,
            sideMs = side,
            mageMs = mage,
            episk = s.episk, stille = s.stille, lett = s.lett,
        )
        Avstand(10)
        // Tall under stolpen, hver med prikk i stillingens egen farge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rom.xs),
            verticalAlignment = Alignment.Top,
        ) {
            // Each flag gets weight(1f), which splits the row into equal thirds whatever the
            // labels' lengths.
            Stillingsflagg(stringResource(R.string.stilling_rygg), s.episk, rygg, Modifier.weight(1f))
            Stillingsflagg(stringResource(R.string.stilling_side), s.stille, side, Modifier.weight(1f))
            Stillingsflagg(stringResource(R.string.stilling_mage), s.lett, mage, Modifier.weight(1f))
        }

        // The bar and the figures stay visible when data is thin; only the snore shares and the
        // verdict are skipped.
        if (!funn.harNokData) {
            Avstand(14)
            Hjelpetekst(stringResource(R.string.stilling_for_lite))
            return@Seksjon
        }

        // Snorkeandel på rygg mot snorkeandel i andre stillinger.
        Avstand(16)
        // Shares are rounded with roundToInt, which rounds halves upward. For example, 62.5 shows
        // as "63 %".
        Statruter(
            listOf(
                Flis(
                    etikett = stringResource(R.string.stilling_snork_paa_rygg),
                    verdi = "${funn.ryggSnorkeandel.roundToInt()} %",
                    farge = s.episk,
                ),
                Flis(
                    etikett = stringResource(R.string.stilling_snork_ellers),
                    verdi = "${funn.ikkeRyggSnorkeandel.roundToInt()} %",
                    farge = s.stille,
                ),
            ),
        )

        // Konklusjon: om snorkingen ser ut til å avhenge av stillingen.
        Avstand(12)
        Text(
            text = if (funn.erPosisjonsavhengig) {
                // The factor funn.ganger is passed through Format.enDesimal before it is inserted
                // into the sentence.
                stringResource(R.string.stilling_dom_ja, Format.enDesimal(funn.ganger))
            } else {
                stringResource(R.string.stilling_dom_nei)
            },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The advice line appears only together with the positive verdict.
        if (funn.erPosisjonsavhengig) {
            Avstand(6)
            Hjelpetekst(stringResource(R.string.stilling_dom_raad))
        }
    }
}

/** Fordelingen som én stolpe i stillingens farge — andelen per stilling. */
@Composable
private fun Fordelingsstolpe(
    ryggMs: Long,
    sideMs: Long,
    mageMs: Long,
    episk: Color,
    stille: Color,
    lett: Color,
) {
    // coerceAtLeast(1) avoids dividing by zero when all three are 0. In that case every width is 0
    // and nothing is drawn.
    val total = (ryggMs + sideMs + mageMs).coerceAtLeast(1L)
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp)
            .clip(RoundedCornerShape(7.dp)),
    ) {
        // x accumulates so the segments sit edge to edge in rygg, side, mage order. For example, a
        // 300 px bar with 6, 3 and 1 hours gives 180, 90 and 30 px starting at 0, 180 and 270.
        var x = 0f
        for ((ms, farge) in listOf(ryggMs to episk, sideMs to stille, mageMs to lett)) {
            val w = ms.toFloat() / total * size.width
            // A zero-length position draws no rectangle. The clip above rounds only the bar's
            // outer ends.
            if (w > 0f) {
                drawRect(farge, topLeft = Offset(x, 0f), size = Size(w, size.height))
                x += w
            }
        }
    }
}

/** Et stillings-tall: prikk i stillingens farge, merkelapp og varigheten under. */
@Composable
private fun Stillingsflagg(
    merke: String,
    farge: Color,
    ms: Long,
    modifier: Modifier = Modifier,
) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
        Prikk(farge, 7)
        Spacer(Modifier.width(5.dp))
        Column {
            // maxLines = 1 on both texts keeps each flag to two lines even when its third of the
            // row is narrow.
            Text(merke, style = MaterialTheme.typography.labelSmall, color = tekstSvak, maxLines = 1)
            Text(
                text = Format.varighetKort(ms),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
            )
        }
    }
}
