package no.quavovia.snorkelogg.data

/**
 * Sammenligning av snorkescoren for netter med og uten et tiltak hukket av.
 */
data class RemedyEffect(
    val remedy: Remedy,
    val nightsWith: Int,        // netter med tiltaket hukket
    val nightsWithout: Int,     // netter uten
    val avgWith: Double,        // snitt av snorkescoren, hukede netter
    val avgWithout: Double
) {
    /** Endring i prosent (negativ = lavere snorkescore). */
    val changePercent: Double
        get() = if (avgWithout <= 0.0) 0.0 else (avgWith - avgWithout) / avgWithout * 100.0

    /** Minst 3 netter i hver gruppe før tallene er verdt å stole på. */
    val harNokData: Boolean get() = nightsWith >= 3 && nightsWithout >= 3
}
