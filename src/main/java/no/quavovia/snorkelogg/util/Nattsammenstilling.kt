package no.quavovia.snorkelogg.util

import kotlin.math.roundToInt

import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.Sovnfase

object Nattsammenstilling {
    /** Sekunder etter pausens slutt som fortsatt regnes med i SpO2-vinduet. */
    const val ETTERSLEP_SEK = 75

    /** SpO2 under denne verdien regnes som et fall. */
    const val LAVT_NIVAA = 90

    /** Lengden i sekunder på vinduet den løpende grunnlinjen hentes fra. */
    const val GRUNNLINJE_SEK = 120
    const val DESATURASJON_FALL = 3

    data class Pausefunn(val pauser: Int, val medMaling: Int, val medFall: Int, val lavesteSpo2: Int?) {
        val harNokData: Boolean get() = medMaling >= 3
        /**
         * At least half the measured pauses, rounded up, must show a fall: 5 measured need 3, 4
         * need 2.
         */
        val erBekymringsverdig: Boolean get() = harNokData && medFall >= (medMaling + 1) / 2
    }

    /** Laveste SpO2-måling i pausen og etterslepet etter den, eller null uten måling. */
    fun spo2VedPause(pause: Pustepause, spo2: List<Helsemaaling>): Int? =
        spo2.filter { it.tSec in pause.startSec..(pause.startSec + pause.varighetSek + ETTERSLEP_SEK) }
            .minOfOrNull { it.verdi }?.roundToInt()

    fun kobleSpo2(pauser: List<Pustepause>, spo2: List<Helsemaaling>): List<Pustepause> =
        pauser.map { it.copy(spo2Min = spo2VedPause(it, spo2)) }

    fun pausefunn(pauser: List<Pustepause>): Pausefunn {
        val med = pauser.filter { it.spo2Min != null }
        return Pausefunn(
            pauser = pauser.size,
            medMaling = med.size,
            medFall = med.count { it.spo2Min!! < LAVT_NIVAA },
            lavesteSpo2 = med.minOfOrNull { it.spo2Min!! },
        )
    }

    /**
     * Teller målinger som faller [DESATURASJON_FALL]+ prosentpoeng under den
     * løpende grunnlinjen (høyeste måling de siste [GRUNNLINJE_SEK] sekundene).
     * Hvert fall telles én gang, til verdien igjen er under 1 poeng fra grunnlinjen.
     */
    fun desaturasjoner(spo2: List<Helsemaaling>): Int {
        if (spo2.size < 3) return 0
        val serie = spo2.sortedBy { it.tSec }
        var antall = 0
        var dal = 0
        var venstre = 0
        for (hoyre in serie.indices) {
            val maling = serie[hoyre]
            // Sorted input lets the left edge only move forward, keeping readings at most
            // GRUNNLINJE_SEK seconds older than the current one.
            while (serie[venstre].tSec < maling.tSec - GRUNNLINJE_SEK) venstre++
            var grunnlinje = serie[venstre].verdi
            // The current reading is inside the window, so fall is never negative.
            for (i in venstre..hoyre) if (serie[i].verdi > grunnlinje) grunnlinje = serie[i].verdi
            val fall = grunnlinje - maling.verdi
            // dal keeps one fall open until recovery to within 1 point, so a long dip counts once.
            if (dal == 0 && fall >= DESATURASJON_FALL) { antall++; dal = 1 }
            else if (dal == 1 && fall < 1f) dal = 0
        }
        return antall
    }

    /** Varighet og snorketid per søvnfase. */
    data class Fasefunn(val fase: Int, val varighetMs: Long, val snorkeMs: Long) {
        val snorkeandel: Double get() = if (varighetMs <= 0) 0.0 else snorkeMs.toDouble() / varighetMs * 100.0
    }

    fun perSovnfase(samples: List<Sample>, faser: List<Helsemaaling>, bucketSek: Int): List<Fasefunn> {
        val liste = faser.filter { it.type == Helsetype.SOVNFASE }
        if (liste.isEmpty() || samples.isEmpty()) return emptyList()
        val varighet = mutableMapOf<Int, Long>()
        val snorketid = mutableMapOf<Int, Long>()
        // Each sample stands for one whole bucket: bucketSek 30 adds 30 000 ms.
        val ms = bucketSek * 1000L
        for (s in samples) {
            // Phases are half-open intervals; the first match wins, and samples outside every
            // phase are skipped.
            val fase = liste.firstOrNull { s.tSec >= it.tSec && s.tSec < it.tSec + it.varighetSek } ?: continue
            val f = fase.verdi.roundToInt()
            varighet[f] = (varighet[f] ?: 0L) + ms
            if (s.level >= 1) snorketid[f] = (snorketid[f] ?: 0L) + ms
        }
        // Fixed output order; other phase values and phases without time are dropped.
        return listOf(Sovnfase.DYP, Sovnfase.REM, Sovnfase.LETT, Sovnfase.VAAKEN)
            .filter { (varighet[it] ?: 0L) > 0 }
            .map { Fasefunn(it, varighet[it] ?: 0L, snorketid[it] ?: 0L) }
    }

    /**
     * Fasen med klart høyest snorkeandel blant faser på minst en halvtime
     * (fase 0 utelatt), eller null når færre enn to slike faser finnes.
     */
    fun verstefase(funn: List<Fasefunn>): Fasefunn? {
        val faser = funn.filter { it.varighetMs >= 30 * 60_000L && it.fase != Sovnfase.VAAKEN }
        if (faser.size < 2) return null
        val verst = faser.maxByOrNull { it.snorkeandel } ?: return null
        // Example: worst 24 % against others at 15 and 17 gives rest 16 and a limit of 20.8, so it
        // qualifies.
        val rest = faser.filter { it.fase != verst.fase }.map { it.snorkeandel }.average()
        // Krever minst 30 % over snittet av de andre fasene og minst 10 % snorking
        return if (verst.snorkeandel >= rest * 1.3 && verst.snorkeandel >= 10.0) verst else null
    }

    /** Fall per time; 0 når varigheten er under én time. */
    fun fallPerTime(antallFall: Int, varighetMs: Long): Double {
        val timer = varighetMs / 3_600_000.0
        // 6 falls over 4 h (14 400 000 ms) give 1.5.
        return if (timer < 1.0) 0.0 else antallFall / timer
    }
}
