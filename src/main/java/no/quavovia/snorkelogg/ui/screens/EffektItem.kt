/*
 * Renders effect content for lazy lists: EffektRadItem draws one effect row for each index in the
 * list it holds, and EffektItem draws a card for the current status.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.data.Treningsstatus
import no.quavovia.snorkelogg.ui.components.Kort

class EffektRadItem(private val items: List<RemedyEffect>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        EffektRad(items[i])
    }
}

@Composable
internal fun LazyItemScope.EffektItem(statusState: State<Treningsstatus?>) {
    // A null status gives EffektKortContent a null effect instead of skipping the card.
    Kort { EffektKortContent(statusState.value?.effekt) }
}
