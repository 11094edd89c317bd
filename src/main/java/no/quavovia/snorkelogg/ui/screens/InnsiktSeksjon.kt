/*
 * Wraps night insights in titled sections through two overloads of InnsiktSeksjon, both called
 * inside a lazy list item. One overload takes findings from Nattanalyse and draws one row for
 * each. The other passes the selected nights and the effects state on to InnsiktInnhold.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Insights
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.util.Nattanalyse

/** Nattens funn (Nattanalyse), i en egen seksjon. */
@Composable
internal fun LazyItemScope.InnsiktSeksjon(
    funn: List<Nattanalyse.Funn>
) {
    Seksjon(
        tittel = stringResource(R.string.natt_innsikt_tittel),
        ikon = Icons.Default.Insights
    ) {
        // Rows follow the list's order. An empty list adds no rows.
        funn.forEach { f -> Funnrad(f) }
    }
}

/**
 * Innsikt funnet av Innsikt.finn for de valgte nettene og effektene.
 */
@Composable
internal fun LazyItemScope.InnsiktSeksjon(
    context: Context,
    valgte: List<Night>,
    effekter: State<List<RemedyEffect>>,
) {
    Seksjon(stringResource(R.string.trend_innsikt_tittel)) {
        // The State object is passed on without being read, so this composable never reads its
        // value itself.
        InnsiktInnhold(context, valgte, effekter)
    }
}
