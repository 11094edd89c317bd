package no.quavovia.snorkelogg.util

import no.quavovia.snorkelogg.audio.SnoreDetector
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause

/**
 * Pustepauser hørt i lyden: hvilke som er troverdige, og hvor mange det er per time.
 */
object Pusteopphold {

    /** Fra så mange pauser per time regnes natta som å ha mange. */
    const val MANGE_PER_TIME = 5.0

    /** Antall, lengste pause og pauser per time. */
    data class Oppsummering(val antall: Int, val lengsteSek: Int, val perTime: Double)

    /**
     * Pausene med en varighet detektoren selv kan gi (10–90 s). Eldre pauser funnet med en
     * tidligere metode faller utenfor.
     */
    fun troverdige(pauser: List<Pustepause>): List<Pustepause> =
        pauser.filter { it.varighetSek in SnoreDetector.PAUSE_TERSKEL_SEK..SnoreDetector.PAUSE_MAKS_SEK }

    /**
     * Pauser per time i sengen. Under en halv time settes raten til 0. Eksempel: 15 pauser på
     * 7,5 t gir 2,0.
     */
    fun perTime(antall: Int, varighetMs: Long): Double {
        val timer = varighetMs / 3_600_000.0
        return if (timer < 0.5) 0.0 else antall / timer
    }

    /** Pauser per time fra tallene lagret på natta. */
    fun perTime(night: Night): Double = perTime(night.pauseCount, night.durationMs)

    /** Om natta har [MANGE_PER_TIME] eller flere pauser per time. */
    fun erMange(night: Night): Boolean = perTime(night) >= MANGE_PER_TIME

    /** Oppsummerer pausene slik de er gitt, over en natt på [durationMs]. */
    fun oppsummer(pauser: List<Pustepause>, durationMs: Long): Oppsummering = Oppsummering(
        antall = pauser.size,
        lengsteSek = pauser.maxOfOrNull { it.varighetSek } ?: 0,
        perTime = perTime(pauser.size, durationMs),
    )
}
