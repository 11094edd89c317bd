/*
 * Shows one help line from the natt_pauset format string, filled with the paused time and then the
 * measured time, each formatted by Format.varighetKort. The argument order must match the
 * placeholders in the string.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.util.Format

@Composable
internal fun LazyItemScope.NattDetaljPausetekstElement(natt: Night) {
    Hjelpetekst(
        stringResource(
            R.string.natt_pauset,
            Format.varighetKort(natt.pausetMs),
            Format.varighetKort(natt.maaltMs)
        )
    )
}
