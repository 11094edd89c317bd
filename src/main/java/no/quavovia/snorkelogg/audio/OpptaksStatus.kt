package no.quavovia.snorkelogg.audio

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Enkel global tilstand tjenesten skriver til og UI-et leser fra. */
object OpptaksStatus {
    private val _tilstand = MutableStateFlow(LiveTilstand())
    val tilstand: StateFlow<LiveTilstand> = _tilstand

    /**
     * The block gets the current state, and whatever it returns replaces that state.
     */
    fun oppdater(block: (LiveTilstand) -> LiveTilstand) {
        _tilstand.value = block(_tilstand.value)
    }

    fun nullstill() { _tilstand.value = LiveTilstand() }
}
