package no.quavovia.snorkelogg.util

import androidx.annotation.StringRes
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night

/**
 * Snorkescore, kategori og snorkeandel. Rene beregninger.
 */
object ScoreCalc {

    /** Puls (slag/min) over dette regnes som anstrengt. */
    const val PULS_ANSTRENGT = 100

    /** Oksygenmetning (%) under dette regnes som kritisk. */
    const val SPO2_KRITISK = Nattsammenstilling.LAVT_NIVAA

    /**
     * Vektet snorketid i prosent av [varighetMs]: lett teller én gang, høy to og episk tre
     * ganger. Eksempel: 1 t lett og 30 min høy på 8 t gir (60 + 2 · 30) / 480 · 100 = 25,0.
     * Null eller negativ varighet gir 0.
     */
    fun score(lettMs: Long, hoyMs: Long, episkMs: Long, varighetMs: Long): Double {
        if (varighetMs <= 0) return 0.0
        return (lettMs + 2.0 * hoyMs + 3.0 * episkMs) / varighetMs * 100.0
    }

    /** Kategorien for en score, med navn og kort forklaring. */
    enum class Kategori(@StringRes val etikettRes: Int, @StringRes val omRes: Int) {
        STILLE(R.string.kategori_stille, R.string.kategori_stille_om),
        MILD(R.string.kategori_mild, R.string.kategori_mild_om),
        MODERAT(R.string.kategori_moderat, R.string.kategori_moderat_om),
        ALVORLIG(R.string.kategori_alvorlig, R.string.kategori_alvorlig_om),
        EPISK(R.string.kategori_episk, R.string.kategori_episk_om),
    }

    /**
     * Grensene er de samme som nivåfargene bruker: under 10 stille, under 25 mild, under 50
     * moderat, under 100 alvorlig, ellers episk. Hver grense hører til kategorien over.
     */
    fun kategori(score: Double): Kategori = when {
        score < 10 -> Kategori.STILLE
        score < 25 -> Kategori.MILD
        score < 50 -> Kategori.MODERAT
        score < 100 -> Kategori.ALVORLIG
        else -> Kategori.EPISK
    }

    /** Snorketid i prosent av målt tid (varighet minus pauser); 0 uten målt tid. */
    fun snorkeProsent(night: Night): Double {
        val maalt = night.maaltMs
        if (maalt <= 0) return 0.0
        return (night.lightMs + night.loudMs + night.epicMs).toDouble() / maalt * 100.0
    }
}
