/*
 * Builds the column content that lists sleep-position blocks. For each block it draws a row with
 * the position's name, a share bar coloured by position and the rounded percentage. Under each row
 * comes a help line with the block's time and stretch figures. One general help text closes the
 * list. The caller runs the returned lambda inside its own ColumnScope.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Andelstolpe
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.nivaaer
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattdetaljer
import no.quavovia.snorkelogg.util.Sovestilling

/**
 * Returns a lambda rather than drawing at once, so the caller picks the column it runs in. An
 * empty list still yields the closing help text.
 */
internal fun stillingsdelBolker(
    per: List<Nattdetaljer.Stillingsbolk>,
): @Composable ColumnScope.() -> Unit = {
    for (bolk in per) {
        // Stillingskode 0 og 1 har egne nivåfarger, resten vises som lett
        val farge = when (bolk.kode) {
            // A when on bolk.kode, not an index, so the order of the list does not change the
            // colours.
            Sovestilling.Kode.RYGG -> nivaaer.episk
            Sovestilling.Kode.SIDE -> nivaaer.stille
            else -> nivaaer.lett
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The minimum width keeps every bar starting at the same x, as long as position names
            // fit within 52 dp.
            Text(
                text = stringResource(Sovestilling.navnRes(bolk.kode)),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.widthIn(min = 52.dp),
            )
            // weight(1f) gives the bar all the row width that the two minimum-width texts leave
            // free.
            Andelstolpe(prosent = bolk.snorkeandel, farge = farge, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(Rom.s))
            // roundToInt rounds ties upward, so 37.5 is shown as "38 %", while the bar gets the
            // unrounded share.
            Text(
                text = "${bolk.snorkeandel.roundToInt()} %",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.widthIn(min = 40.dp),
                textAlign = TextAlign.End,
            )
        }
        // The arguments fill del_stilling_rad in this order: the short duration formatted from
        // tidMs, then strekk, then lengsteStrekkMin.
        Hjelpetekst(
            stringResource(
                R.string.del_stilling_rad,
                Format.varighetKort(bolk.tidMs),
                bolk.strekk,
                bolk.lengsteStrekkMin,
            )
        )
        // The gap also follows the last block, which spaces it from the closing help text.
        Avstand(8)
    }
    Hjelpetekst(stringResource(R.string.del_stilling_hjelp))
}
