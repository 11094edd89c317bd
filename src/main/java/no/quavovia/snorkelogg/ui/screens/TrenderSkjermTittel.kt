/*
 * Draws the trends screen title and adds a subtitle with the night count only when the list is
 * non-empty.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Skjermtittel

@Composable
internal fun LazyItemScope.TrenderSkjermTittel(alleNetter: State<List<Night>>) {
    Skjermtittel(
        tittel = stringResource(R.string.trend_tittel),
        undertekst = if (alleNetter.value.isEmpty()) null
        else stringResource(R.string.trend_undertekst, alleNetter.value.size),
    )
}
