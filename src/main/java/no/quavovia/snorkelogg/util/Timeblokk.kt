package no.quavovia.snorkelogg.util

import no.quavovia.snorkelogg.data.Level

/**
 * Oppsummering av én tidsblokk: varighet fordelt på nivåer, dB-tall og antall klipp.
 */
data class Timeblokk(
    val timeStart: Long,
    val varighetMs: Long,
    val stilleMs: Long,
    val lettMs: Long,
    val hoyMs: Long,
    val episkMs: Long,
    val maksDb: Float,
    val snittDb: Float,
    val antallKlipp: Int,
) {
    val snorkeMs: Long get() = lettMs + hoyMs + episkMs
    val score: Double get() = ScoreCalc.score(lettMs, hoyMs, episkMs, varighetMs)
    /**
     * Zero duration gives 0.0; for example, 900000 of 3600000 ms gives 25.0.
     */
    val snorkeProsent: Double
        get() = if (varighetMs > 0) snorkeMs.toDouble() / varighetMs * 100.0 else 0.0

    /** Det kraftigste nivået som faktisk ble nådd i blokken (0-3). */
    val toppnivaa: Int
        get() = when {
            // Any nonzero time counts, so a single millisecond of episkMs gives level 3.
            episkMs > 0 -> Level.EPIC
            hoyMs > 0 -> Level.LOUD
            lettMs > 0 -> Level.LIGHT
            else -> Level.QUIET
        }
}
