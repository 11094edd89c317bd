/*
 * Shows a collapsible weight-and-notes panel for one night, whose summary is the note when it has
 * non-blank text. The draft text for both fields lives in two state holders created here and
 * passed down to NattDetaljUtvidetInnhold, which edits and saves them.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Utvidbar

@Composable
internal fun LazyItemScope.NattDetaljNotatElement(natt: Night, vm: HovedViewModel) {
    // Keyed on natt.id, so the drafts reset to the stored values only when a different night is
    // shown. A missing weight or note starts as an empty string.
    val vekt = remember(natt.id) { mutableStateOf(natt.weightKg?.toString() ?: "") }
    val notat = remember(natt.id) { mutableStateOf(natt.notes ?: "") }
    Utvidbar(
        tittel = stringResource(R.string.natt_vekt_notat),
        ikon = Icons.Filled.EditNote,
        sammendrag = natt.notes?.takeIf { it.isNotBlank() }
    ) {
        NattDetaljUtvidetInnhold(vekt, notat, vm, natt)
    }
}
