package no.quavovia.snorkelogg.util

/** Én kvalitativ observasjon om natten. */
data class Observasjon(
    val tekst: String,
    /** true = gunstig, false = bekymring, null = nøytral. */
    val positiv: Boolean?,
)
