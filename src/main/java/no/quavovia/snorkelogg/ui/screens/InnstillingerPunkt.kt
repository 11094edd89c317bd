/*
 * Places the whole settings shortcut group inside one Gruppekort card as a single lazy list item,
 * building InnstillingerGruppeInnhold with the same prefs and aapne.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Gruppekort

internal class InnstillingerPunkt(
    private val prefs: Prefs,
    private val aapne: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Gruppekort {
            with(InnstillingerGruppeInnhold(prefs, aapne)) { Content() }
        }
    }
}
