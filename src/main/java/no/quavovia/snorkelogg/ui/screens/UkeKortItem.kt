/*
 * Renders the week summary in a lazy list item from a shared State of nights.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import no.quavovia.snorkelogg.data.Night

/**
 * Ukesoppsummeringen, bygd av gjeldende verdi i [netter].
 */
class UkeKortItem(
    private val netter: State<List<Night>>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Reading value here makes the item recompose whenever the list changes.
        val netterNå = netter.value
        UkeKort(netter = netterNå)
    }
}
