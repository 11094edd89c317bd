package no.quavovia.snorkelogg.util

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night

/**
 * Apné-risiko-spørreskjema: et **forenklet veiledningsverktøy**, ikke en klinisk
 * modell. Spørsmålene følger kategoriene i STOP-Bang-skjemaet (Snoring, Tiredness,
 * Observed apnea, Pressure, Body mass, Age, Neck, Gender).
 * Snorking kan foreslås automatisk fra loggene.
 */
object Apnerisiko {

    /** Hvert spørsmål har en stabil kort nøkkel som lagres i tilstanden. */
    enum class Sporsmal(val nokkel: String, val sporsmalRes: Int, val hjelpRes: Int) {
        /**
         * The short keys are what is stored, so changing a letter leaves saved answers without a
         * question.
         */
        SNORKING("s", R.string.apne_sp_snorking, R.string.apne_sp_snorking_om),
        TRETT("t", R.string.apne_sp_trett, R.string.apne_sp_trett_om),
        OBSERVERT("o", R.string.apne_sp_observert, R.string.apne_sp_observert_om),
        BLODTRYKK("p", R.string.apne_sp_blodtrykk, R.string.apne_sp_blodtrykk_om),
        KMI("b", R.string.apne_sp_kmi, R.string.apne_sp_kmi_om),
        ALDER("a", R.string.apne_sp_alder, R.string.apne_sp_alder_om),
        HALS("n", R.string.apne_sp_hals, R.string.apne_sp_hals_om),
        KJONN("g", R.string.apne_sp_kjonn, R.string.apne_sp_kjonn_om),
    }

    /** Antall spørsmål som er besvart med ja. */
    fun poeng(svar: Map<String, Boolean>): Int = Sporsmal.entries.count { svar[it.nokkel] == true }

    /**
     * Gradering i tre nivåer. 0–2 = lav, 3–4 = middels, 5+ = høy.
     */
    enum class Nivaa(val etikettRes: Int, val raadRes: Int) {
        LAV(R.string.apne_nivaa_lav, R.string.apne_nivaa_lav_raad),
        MIDDELS(R.string.apne_nivaa_middels, R.string.apne_nivaa_middels_raad),
        HOY(R.string.apne_nivaa_hoy, R.string.apne_nivaa_hoy_raad),
    }

    /**
     * With eight yes/no questions the score is 0 to 8; a negative score also falls into LAV.
     */
    fun nivaa(poeng: Int): Nivaa = when {
        poeng <= 2 -> Nivaa.LAV
        poeng <= 4 -> Nivaa.MIDDELS
        else -> Nivaa.HOY
    }

    /** Forslag til svar på et spørsmål, med antall netter forslaget bygger på. */
    data class Forslag(val nokkel: String, val ja: Boolean, val netter: Int)

    /**
     * Foreslår snorkingsvar hvis det finnes minst 5 netter som ikke er importert
     * og har mer enn 2 timer målt tid. "Ja" når minst halvparten av disse nettene
     * har mer enn én time høy + epic snorking.
     */
    fun forslagSnorking(netter: List<Night>): Forslag? {
        /**
         * Only nights over 7,200,000 ms count, and a night of exactly two hours is left out.
         */
        val lang = netter.filter { !it.erImportert && it.maaltMs > 2 * 3_600_000L }
        if (lang.size < 5) return null
        val kraftige = lang.count { it.loudMs + it.epicMs > 3_600_000L }
        /**
         * Doubling the count keeps the half exact, so with 7 long nights it takes 4 loud ones.
         */
        return Forslag(Sporsmal.SNORKING.nokkel, ja = kraftige * 2 >= lang.size, netter = lang.size)
    }

    /** KMI fra vekt og høyde, eller 0 når noen av dem ikke er positive. */
    fun kmi(vektKg: Double, hoydeCm: Int): Double {
        // For example, 80 kg at 180 cm gives 80 / 3.24 ≈ 24.7.
        if (vektKg <= 0.0 || hoydeCm <= 0) return 0.0
        val m = hoydeCm / 100.0
        return vektKg / (m * m)
    }
}
