/*
 * Wraps the alarm on/off body in a titled Seksjon so it can be used as a lazy list item. Prefs and
 * the shared state are passed straight through, and the content lambda's receiver is handed on as
 * the body's ColumnScope.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

internal class AlarmSeksjonItem(
    private val prefs: Prefs,
    private val paa: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Seksjon(
            tittel = stringResource(R.string.alarm_seksjon),
            content = { AlarmSeksjonInnhold(prefs, paa)(this) },
        )
    }
}
