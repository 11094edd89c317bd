package no.quavovia.snorkelogg.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Teller vekkinger som er meldt og ikke kvittert, og holder styr på om
 * appen er synlig.
 */
object Oppvaakning {
    /** true mens appen er synlig. */
    @Volatile var appSynlig: Boolean = false

    private val _vekking = MutableStateFlow(0)
    val vekking: StateFlow<Int> = _vekking

    /**
     * Each report adds one; kvitter sets the count back to 0.
     */
    fun meld() { _vekking.update { it + 1 } }
    fun kvitter() { _vekking.value = 0 }
}
