/*
 * Renders the body of the training-effect card in a column, choosing one of three layouts from the
 * Treningseffekt it gets. With no result it shows a help text. When harNokData is false it shows
 * both night counts and a hint. Otherwise it shows a verdict sentence, the night counts and a
 * closing caveat. The section title always comes first.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import kotlin.math.roundToInt

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Treningseffekt
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.ui.components.SeksjonTittel
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format

/**
 * Viser om treningen ser ut til å virke, ut fra treningseffekten.
 */
@Composable
internal fun ColumnScope.EffektKortContent(e: Treningseffekt?) {
    SeksjonTittel(stringResource(R.string.tren_virker_tittel))
    // Branches are checked in order, so harNokData is read only for a non-null e, and the
    // percentage verdict is reached only when there is enough data.
    when {
        e == null -> Text(
            text = stringResource(R.string.tren_virker_hjelp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        !e.harNokData -> {
            Text(
                text = stringResource(
                    R.string.tren_for_tynt,
                    e.netterMed,
                    nattOrd(e.netterMed),
                    e.netterUten,
                ),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Avstand(8)
            Text(
                text = stringResource(R.string.tren_uker_hjelp),
                color = tekstSvak,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        else -> {
            val endring = e.endringProsent
            // A negative endringProsent counts as improvement.
            val forbedring = endring < 0.0
            val tekst = when {
                // Changes under 5 percent either way mean no difference and are tested before
                // direction. For example, -3.2 gives the no-difference text, -12.6 gives the
                // better text with 13, 7.4 gives the worse text with 7, and exactly 5.0 falls
                // through to a directional text.
                kotlin.math.abs(endring) < 5.0 -> stringResource(
                    R.string.tren_ingen_forskjell,
                    Format.enDesimal(e.snittMed),
                    Format.enDesimal(e.snittUten),
                )
                // abs turns the negative change into a positive percentage, while the worse branch
                // rounds endring as it stands.
                forbedring -> stringResource(
                    R.string.tren_bedre,
                    kotlin.math.abs(endring).roundToInt(),
                    Format.enDesimal(e.snittMed),
                    Format.enDesimal(e.snittUten),
                )
                else -> stringResource(
                    R.string.tren_verre,
                    endring.roundToInt(),
                    Format.enDesimal(e.snittMed),
                    Format.enDesimal(e.snittUten),
                )
            }
            Text(
                text = tekst,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Avstand(8)
            NokkelVerdi(stringResource(R.string.tren_netter_med), e.netterMed.toString())
            NokkelVerdi(stringResource(R.string.tren_netter_uten), e.netterUten.toString())
            Avstand(6)
            Text(
                text = stringResource(R.string.tren_forbehold),
                color = tekstSvak,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
