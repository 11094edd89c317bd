/*
 * Wraps the settings group card content in a Gruppekort, making it one lazy list item, and passes
 * every callback, the prefs and the training state through unchanged.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Treningsstatus
import no.quavovia.snorkelogg.ui.components.Gruppekort

/** Innstillinger-samlekortet i [InnstillingerSkjerm]. */
@Composable
internal fun LazyItemScope.GruppekortItem(
    aapne: (String) -> Unit,
    aapneTiltak: () -> Unit,
    aapneTrening: () -> Unit,
    prefs: Prefs,
    trening: State<Treningsstatus?>,
) {
    Gruppekort {
        // Gruppekort's content lambda must supply the ColumnScope receiver that GruppekortInnhold
        // extends.
        GruppekortInnhold(aapne, aapneTiltak, aapneTrening, prefs, trening)
    }
}
