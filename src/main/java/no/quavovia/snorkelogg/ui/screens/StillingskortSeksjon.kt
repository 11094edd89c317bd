/*
 * Emits the Stillingskort component for the chosen nights as a single lazy-list item, passing the
 * list on unchanged.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Stillingskort

/**
 * Stillingskort for de valgte nettene.
 */
@Composable
internal fun LazyItemScope.StillingskortSeksjon(valgte: List<Night>) {
    Stillingskort(valgte)
}
