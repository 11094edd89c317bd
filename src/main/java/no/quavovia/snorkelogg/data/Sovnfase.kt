/*
 * Integer codes for sleep phases, from awake through light and deep to REM.
 */
package no.quavovia.snorkelogg.data

/** Søvnfase-koder. */
object Sovnfase {
    const val VAAKEN = 0
    const val LETT = 1
    const val DYP = 2
    const val REM = 3
}
