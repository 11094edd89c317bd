/*
 * Wraps the Pluss status as a lazy-list section. A status badge goes in the content slot and the
 * detail rows go in the trailing slot.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

@Suppress("FunctionNaming")
internal class PlussStatusItem(
    private val aktiv: Boolean,
    private val prefs: Prefs,
) {
    @Suppress("FunctionNaming")
    @Composable
    operator fun LazyItemScope.invoke() {
        Seksjon(
            tittel = stringResource(R.string.pluss_status),
            content = {
                PlussStatusTekst(aktiv = aktiv)()
            },
            trailing = {
                PlussStatusInnhold(aktiv = aktiv, prefs = prefs).apply { invoke() }
            },
        )
    }
}
