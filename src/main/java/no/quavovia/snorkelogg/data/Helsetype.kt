/*
 * Integer codes stored in Helsemaaling.type to tell SpO₂, pulse and sleep-phase rows apart.
 */
package no.quavovia.snorkelogg.data

/** Måletyper i [Helsemaaling.type]. */
object Helsetype {
    const val SPO2 = 0
    const val PULS = 1
    const val SOVNFASE = 2
}
