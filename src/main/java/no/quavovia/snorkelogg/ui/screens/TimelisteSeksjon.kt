/*
 * Shows the night's hour blocks as an expandable list whose header value is the block count.
 * Choosing or opening an hour is handed to the caller's callbacks.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.TimeForTimeListe
import no.quavovia.snorkelogg.ui.components.Utvidbar
import no.quavovia.snorkelogg.util.Timeblokk

@Composable
internal fun LazyItemScope.TimelisteSeksjon(
    timer: List<Timeblokk>,
    valgtTime: Long?,
    setValgtTime: (Long?) -> Unit,
    aapneTime: (Long?) -> Unit
) {
    // The header value is the list size as text, so seven blocks show "7".
    Utvidbar(
        tittel = stringResource(R.string.natt_timeliste_tittel),
        ikon = Icons.Default.ListAlt,
        sammendrag = stringResource(R.string.natt_timeliste_om),
        verdi = "${timer.size}"
    ) {
        // Selection goes to setValgtTime. aapneTime is passed on unchanged as onApne.
        TimeForTimeListe(
            blokker = timer,
            valgtTime = valgtTime,
            onValg = { setValgtTime(it) },
            onApne = aapneTime
        )
    }
}
