package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import no.quavovia.snorkelogg.data.RemedyEffect

/**
 * The LazyItemScope is ignored. items[i] must be a valid index.
 */
class EffektItem(private val items: List<RemedyEffect>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        EffektRad(items[i])
    }
}
