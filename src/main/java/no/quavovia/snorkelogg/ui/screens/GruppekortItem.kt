/*
 * Shows a card in a lazy list holding a heading and a short explanatory note about a group of
 * settings. GruppekortItem is constructed with its dependencies and then called like a function
 * with a LazyItemScope, because invoke is declared as an operator.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Gruppekort

internal class GruppekortItem(
    private val prefs: Prefs,
    private val aapne: (String) -> Unit,
    private val vm: HovedViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Gruppekort {
            // fillMaxWidth comes before padding, so the column spans the full card width and its
            // 16 dp inset sits inside that width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The heading uses onSurface, and the note below uses onSurfaceVariant, which
                // gives the note lower emphasis.
                Text(
                    text = "Avanserte innstillinger",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The text is fixed, so nothing shown on the card depends on state.
                Text(
                    text = "Disse feltene er ikke lenger tilgjengelig på sidene ovenfor.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
