/*
 * Puts the alarm time and window body inside a titled Seksjon for use as a lazy list item. Prefs
 * and both int states are forwarded unchanged, and the content lambda's receiver serves as the
 * body's ColumnScope.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

internal class AlarmTidspunktItem(
    private val prefs: Prefs,
    private val minutt: MutableIntState,
    private val vindu: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Seksjon(
            tittel = stringResource(R.string.alarm_tidspunkt),
            content = { AlarmTidspunktInnhold(prefs, minutt, vindu)(this) },
        )
    }
}
