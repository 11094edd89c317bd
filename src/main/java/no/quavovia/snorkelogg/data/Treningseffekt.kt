package no.quavovia.snorkelogg.data

/**
 * Enkel sammenligning (korrelasjon, ikke kausalitet) av gjennomsnittlig
 * score for netter med trening ([snittMed]) og uten ([snittUten]).
 */
data class Treningseffekt(
    val netterMed: Int,
    val netterUten: Int,
    val snittMed: Double,
    val snittUten: Double,
) {
    /**
     * Returns 0 when snittUten is zero or below, avoiding division by zero. For example, snittMed
     * 80 and snittUten 64 give (80-64)/64*100 = 25.
     */
    val endringProsent: Double
        get() = if (snittUten <= 0.0) 0.0 else (snittMed - snittUten) / snittUten * 100.0

    /** Krever minst 7 netter i hver gruppe. */
    val harNokData: Boolean
        get() = netterMed >= 7 && netterUten >= 7
}
