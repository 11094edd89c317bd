package no.quavovia.snorkelogg.ui.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Det aktive temaet. Holdes i minnet mens appen lever. */
object Temavalg {
    /**
     * Starts as MORK, not the SYSTEM fallback that Tema.fra gives.
     */
    private val _tema = MutableStateFlow(Tema.MORK)
    val tema: StateFlow<Tema> = _tema
    fun sett(nytt: Tema) { _tema.value = nytt }
}
