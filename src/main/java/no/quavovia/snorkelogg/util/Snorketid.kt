package no.quavovia.snorkelogg.util

import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Sample

/**
 * Snorketid fra lagrede samples. Hvert sample dekker én bøtte på bucketSek sekunder.
 *
 * En enkelt snorkebøtte uten snorking i bøtta før eller etter regnes som stille: én kort lyd
 * skal ikke gi en hel bøtte med snorking.
 */
object Snorketid {

    /** Tid per nivå i ms. */
    data class Fordeling(val stilleMs: Long, val lettMs: Long, val hoyMs: Long, val episkMs: Long) {
        val snorkMs: Long get() = lettMs + hoyMs + episkMs
    }

    /**
     * Nivået som teller for hvert sample, i samme rekkefølge som [samples]. Naboer finnes på
     * bøtteindeksen tSec / bucketSek, så rekkefølgen i lista spiller ingen rolle.
     */
    fun nivaaer(samples: List<Sample>, bucketSek: Int): List<Int> {
        if (bucketSek <= 0) return samples.map { it.level }
        val snorkeBotter = samples.filter { it.level >= Level.LIGHT }.map { it.tSec / bucketSek }.toSet()
        return samples.map { s ->
            val b = s.tSec / bucketSek
            if (s.level >= Level.LIGHT && (b - 1) !in snorkeBotter && (b + 1) !in snorkeBotter) Level.QUIET else s.level
        }
    }

    /** Fordeling av samplenes tid på nivåene, etter [nivaaer]. */
    fun fordeling(samples: List<Sample>, bucketSek: Int): Fordeling {
        val bucketMs = bucketSek * 1000L
        var stille = 0L; var lett = 0L; var hoy = 0L; var episk = 0L
        for (n in nivaaer(samples, bucketSek)) when (n) {
            Level.LIGHT -> lett += bucketMs
            Level.LOUD -> hoy += bucketMs
            Level.EPIC -> episk += bucketMs
            else -> stille += bucketMs
        }
        return Fordeling(stille, lett, hoy, episk)
    }
}
