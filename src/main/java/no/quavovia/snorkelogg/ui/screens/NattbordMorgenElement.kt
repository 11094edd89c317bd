/*
 * Renders a lazy-list item as a Seksjon titled by R.string.nattb_morgen and builds its body with
 * NattbordMorgenSeksjonInnhold, passing along the same Prefs and state holders.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

internal class NattbordMorgenElement(
    private val prefs: Prefs,
    private val morgen: MutableState<Boolean>,
    private val overLaas: MutableState<Boolean>,
    private val morgenEtter: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The state holders are passed by reference, so any change made inside the content is seen
        // by whoever owns them, including this element's caller.
        Seksjon(
            stringResource(R.string.nattb_morgen),
            innhold = { with(NattbordMorgenSeksjonInnhold(prefs, morgen, overLaas, morgenEtter)) { invoke() } },
        )
    }
}
