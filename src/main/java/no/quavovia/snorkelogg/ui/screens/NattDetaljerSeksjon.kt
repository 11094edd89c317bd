/*
 * Puts NattDetaljer's rows inside Utvidbar under the natt_detaljer title. The LazyItemScope
 * receiver means it is called from a lazy list item, and with() gives NattDetaljer its column
 * scope.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Utvidbar

/** Utvidbar boks med detaljane for natta. */
internal class NattDetaljerSeksjon(
  private val n: Night,
) { @Composable
operator fun LazyItemScope.invoke() {
    Utvidbar(stringResource(R.string.natt_detaljer)) {
      with(NattDetaljer(n)) { invoke() }
    }
  }
}
