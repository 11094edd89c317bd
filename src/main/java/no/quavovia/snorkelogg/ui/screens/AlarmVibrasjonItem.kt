/*
 * Frames the vibration body in a titled Seksjon so it fits in a lazy list. It forwards Prefs and
 * the shared vibration state, and hands the content lambda's receiver on as the body's
 * ColumnScope.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

internal class AlarmVibrasjonItem(
    private val prefs: Prefs,
    private val vibrasjon: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Seksjon(
            tittel = stringResource(R.string.alarm_hvordan),
            content = { AlarmVibrasjonInnhold(prefs, vibrasjon)(this) },
        )
    }
}
