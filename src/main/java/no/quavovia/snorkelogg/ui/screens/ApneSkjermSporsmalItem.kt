/*
 * Places the questions section in a lazy-list item under a titled Seksjon with a health icon,
 * forwarding the save callback and the answer state to ApneSkjermSporsmalSeksjon.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Spørsmålene; svarene lagres via `lagre`. */
internal class ApneSkjermSporsmalItem(
    private val lagre: (Set<String>) -> Unit,
    private val svar: MutableState<Set<String>>,
) {
    /**
     * Used as an extension on LazyItemScope, so it is called from inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The title and the subtitle are resolved from string resources during composition, so
        // they follow the current locale.
        Seksjon(
            tittel = stringResource(R.string.apne_sporsmal_tittel),
            undertittel = stringResource(R.string.apne_sporsmal_om),
            ikon = Icons.Filled.HealthAndSafety,
        ) {
            // The save callback and the shared answer state are passed straight through; this
            // class reads neither.
            ApneSkjermSporsmalSeksjon(lagre = lagre, svar = svar)
        }
    }
}
