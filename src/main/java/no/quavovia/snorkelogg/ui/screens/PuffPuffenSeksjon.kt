/*
 * Puts the Puffen content in a titled Seksjon and passes every argument through unchanged. Inside,
 * context and puffspiller go only to the test button, while maate and styrke are shared with it so
 * the test uses the current picks.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Puffspiller
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjonen Puffen: måte, styrke og prøvepuff. */
@Composable
internal fun LazyItemScope.PuffPuffenSeksjon(
    prefs: Prefs,
    maate: MutableIntState,
    styrke: MutableIntState,
    context: Context,
    puffspiller: Puffspiller,
) {
    Seksjon(tittel = stringResource(R.string.puff_puffen)) {
        PuffSeksjonInnhold(prefs, maate, styrke, context, puffspiller)
    }
}
