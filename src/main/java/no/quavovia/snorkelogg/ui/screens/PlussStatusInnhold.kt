/*
 * Renders the body of the Pluss status section as column content. The plan row always appears,
 * followed by the help text. The expiry row sits between them only for an active subscription that
 * has a stored expiry.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format

@Suppress("FunctionNaming")
internal class PlussStatusInnhold(
    private val aktiv: Boolean,
    private val prefs: Prefs,
) {
    @Suppress("FunctionNaming")
    @Composable
    fun ColumnScope.invoke() {
        NokkelVerdi(
            tekst = stringResource(R.string.pluss_plan),
            verdi = stringResource(R.string.pluss_navn),
        )
        // A plussUtlop of zero or less counts as having no expiry. For example, aktiv = true with
        // plussUtlop = 0 shows no row, and so does aktiv = false with any positive timestamp.
        if (aktiv && prefs.plussUtlop > 0) {
            NokkelVerdi(
                tekst = stringResource(R.string.pluss_utlop),
                verdi = Format.dato(prefs.plussUtlop),
            )
        }
        // The 12-unit gap always separates the key-value rows from the help text, whether or not
        // the expiry row is shown.
        Avstand(12)
        Hjelpetekst(tekst = stringResource(R.string.pluss_gratis_tekst))
    }
}
