/*
 * Places the report content in a section with the report title and a share icon, as one item in a
 * lazy list. Context, selected nights and the effects State pass straight through, and the State
 * is forwarded unread so the content can read its value later.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.ui.components.Seksjon

@Composable
internal fun LazyItemScope.TrenderRapportSeksjon(
    context: Context,
    valgte: List<Night>,
    effekter: State<List<RemedyEffect>>,
) {
    Seksjon(tittel = stringResource(R.string.trend_rapport_tittel), ikon = Icons.Filled.Share) {
        TrenderRapportInnhold(context, valgte, effekter)
    }
}
