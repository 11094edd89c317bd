package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Stillingskort

internal class StillingskortItem(
    private val night: Night,
    private val aapneDel: (Nattdel) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        // Wraps this one night in a list, and a tap on the card opens the STILLING section.
        Stillingskort(
            nights = listOf(night),
            onClick = { aapneDel(Nattdel.STILLING) },
        )
    }
}
