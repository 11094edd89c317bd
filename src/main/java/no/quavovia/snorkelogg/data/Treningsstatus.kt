package no.quavovia.snorkelogg.data

/** Dagens treningsstatus, tellere og eventuell effekt. */
data class Treningsstatus(
    val gjortIDag: Boolean,
    val dagerPaaRad: Int,
    val okterTotalt: Int,
    val okterSisteUke: Int,
    val minutterTotalt: Int,
    val effekt: Treningseffekt?,
)
