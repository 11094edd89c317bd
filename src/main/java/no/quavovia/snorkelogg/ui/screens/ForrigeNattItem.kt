package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import no.quavovia.snorkelogg.data.Night

/**
 * Forrige natt-kort for [siste]. Lambdaen `remember`es rundt [aapneNatt] og
 * [siste] slik at instansen bare fornyes når en av dem endres.
 */
class ForrigeNattItem(
    private val siste: Night,
    private val aapneNatt: (Long) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Keyed on both aapneNatt and siste, so ForrigeNattKort gets the same lambda until either
        // changes.
        val onClick = remember(aapneNatt, siste) { { aapneNatt(siste.id) } }
        ForrigeNattKort(siste = siste, onClick = onClick)
    }
}
