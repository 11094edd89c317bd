/*
 * Summarizes one night of sound samples, where each sample's tSec is an offset in seconds from
 * startTid and covers bucketSek seconds. The results are hourly blocks, the highest-scoring
 * window, which third of the night scores heaviest, runs of equal posture or sleep phase, and a
 * list of findings. funn ties the rest together. It sorts the samples once and calls versteVindu
 * first, so that the window it finds can feed the posture check. It then calls tyngdepunkt, the
 * private run grouper bolker, stillingsbolker and snuinger. Every function that takes bucketSek
 * returns an empty list or null when bucketSek is not positive.
 */
package no.quavovia.snorkelogg.util

import kotlin.math.roundToInt
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Level
import no.quavovia.snorkelogg.data.Sample

/**
 * Analyse av én natts samples. Rene funksjoner.
 */
object Nattanalyse {

    /**
     * One hour in milliseconds, used to floor instants to whole hours.
     */
    private const val TIME_MS = 3_600_000L

    /**
     * Deler samplene inn i hele klokketimer og leser hver time av.
     *
     * Timegrensene regnes i lokal tid, med tidssoneforskyvningen som gjaldt
     * ved startTid. Klipp telles i den timen startsekundet deres faller i.
     */
    fun timeForTime(
        samples: List<Sample>,
        startTid: Long,
        bucketSek: Int,
        klippSekunder: List<Int> = emptyList(),
    ): List<Timeblokk> {
        if (samples.isEmpty() || bucketSek <= 0) return emptyList()
        val bucketMs = bucketSek * 1000L
        val nivaaer = Snorketid.nivaaer(samples, bucketSek)
        val tidZone = java.util.TimeZone.getDefault()
        // startFor shifts an instant into local time, truncates it to the hour, then shifts it
        // back. It always uses the offset at startTid, so the hour boundaries stay fixed across a
        // clock change during the night. Example with an offset of 3,600,000: 5,400,000 + offset =
        // 9,000,000, which floors to 7,200,000, and subtracting the offset gives 3,600,000.
        fun startFor(tidMs: Long): Long {
            val forskyvning = tidZone.getOffset(startTid).toLong()
            return (tidMs + forskyvning) / TIME_MS * TIME_MS - forskyvning
        }

        // Stores sample indices rather than samples, so that nivaaer can be read by the same
        // position. The entries are sorted later because samples may arrive in any order.
        val grupper = LinkedHashMap<Long, MutableList<Int>>()
        for (i in samples.indices) grupper.getOrPut(startFor(startTid + samples[i].tSec * 1000L)) { mutableListOf() }.add(i)
        // Clips that fall in an hour without samples are dropped, because blocks come only from
        // the keys of grupper.
        val klippPerBlokk = klippSekunder.groupingBy { startFor(startTid + it * 1000L) }.eachCount()

        return grupper.entries.sortedBy { it.key }.map { (blokkStart, idx) ->
            var stille = 0L
            var lett = 0L
            var kraftig = 0L
            var anstrengt = 0L
            var topp = 0f
            var sumAvg = 0.0
            // This assumes nivaaer is aligned with samples by index. Any level other than the
            // three named ones counts as quiet time.
            idx.forEach { i ->
                when (nivaaer[i]) {
                    Level.LIGHT -> lett += bucketMs
                    Level.LOUD -> kraftig += bucketMs
                    Level.EPIC -> anstrengt += bucketMs
                    else -> stille += bucketMs
                }
                val sample = samples[i]
                if (sample.maxDb > topp) topp = sample.maxDb
                sumAvg += sample.avgDb
            }
            // Duration is the bucket count times bucketMs, not the wall-clock span. The average is
            // a plain mean of avgDb, and idx is never empty, so the division is safe.
            Timeblokk(
                blokkStart,
                idx.size * bucketMs,
                stille,
                lett,
                kraftig,
                anstrengt,
                topp,
                (sumAvg / idx.size).toFloat(),
                klippPerBlokk[blokkStart] ?: 0,
            )
        }
    }

    /** Vinduet på vinduMinutter med høyest score, eller null når ingen score er over null. */
    fun versteVindu(samples: List<Sample>, startTid: Long, bucketSek: Int, vinduMinutter: Int = 15): Verstevindu? {
        if (bucketSek <= 0) return null
        // Window length in buckets. For example, 15 minutes with 30-second buckets gives 900 / 30
        // = 30. The length is kept at 1 or more when a bucket is longer than the window.
        val len = (vinduMinutter * 60 / bucketSek).coerceAtLeast(1)
        if (samples.size < len) return null
        var beste = -1.0
        var besteI = -1
        var besteMaks = 0f
        // Slides the window one sample at a time, which assumes contiguous, time-ordered samples.
        // The window's end is derived from its first sample's tSec plus len × bucketSek. Because
        // the comparison is strict, ties keep the earliest window.
        for (i in 0..samples.size - len) {
            var lett = 0L; var mid = 0L; var anstr = 0L; var maks = 0f
            for (j in i until i + len) {
                when (samples[j].level) {
                    Level.LIGHT -> lett += bucketSek * 1000L
                    Level.LOUD -> mid += bucketSek * 1000L
                    Level.EPIC -> anstr += bucketSek * 1000L
                }
                if (samples[j].maxDb > maks) maks = samples[j].maxDb
            }
            val sc = ScoreCalc.score(lett, mid, anstr, len.toLong() * bucketSek * 1000L)
            if (sc > beste) { beste = sc; besteI = i; besteMaks = maks }
        }
        // A score of zero or less counts as no finding, even though a window was scored.
        if (besteI < 0 || beste <= 0.0) return null
        return Verstevindu(
            startTid + samples[besteI].tSec * 1000L,
            startTid + (samples[besteI].tSec + len * bucketSek) * 1000L,
            beste,
            besteMaks,
        )
    }

    /** Tyngdepunktet som en tredeling, eller null når økta er for kort eller snorkingen for svak. */
    fun tyngdepunkt(samples: List<Sample>, bucketSek: Int): Tyngde? {
        // Requiring 18 samples guarantees each third has at least 6.
        if (samples.size < 18 || bucketSek <= 0) return null
        // Thirds are taken by count, so up to two middle samples fall out. With 20 samples, the
        // thirds are indices 0–5, 6–11 and 14–19, and 12–13 are unused.
        val tredjedel = samples.size / 3
        val bolker = listOf(
            samples.take(tredjedel),
            samples.drop(tredjedel).take(tredjedel),
            samples.takeLast(tredjedel),
        )
        val score = bolker.map { bolk ->
            var lett = 0L; var mid = 0L; var anstr = 0L
            bolk.forEach { sa ->
                when (sa.level) {
                    Level.LIGHT -> lett += bucketSek * 1000L
                    Level.LOUD -> mid += bucketSek * 1000L
                    Level.EPIC -> anstr += bucketSek * 1000L
                }
            }
            ScoreCalc.score(lett, mid, anstr, bolk.size * (bucketSek * 1000L))
        }
        val snitt = score.average()
        // A mean score below 3.0 means the snoring is too weak to locate.
        if (snitt < 3.0) return null
        val toppI = score.indices.maxByOrNull { score[it] } ?: return null
        // The top third must reach 1.35 × the mean. Scores 4, 4, 6 have a mean of 4.67, which
        // gives a threshold of 6.3, so the result is JEVNT. Scores 2, 3, 8 pass (8 ≥ 5.85), so the
        // result is SENT. On ties, maxByOrNull picks the earlier third.
        if (score[toppI] < snitt * 1.35) return Tyngde.JEVNT
        return when (toppI) {
            0 -> Tyngde.TIDLIG
            1 -> Tyngde.MIDT
            else -> Tyngde.SENT
        }
    }

    /** Hvilken del av natta snorkingen er tyngst i. */
    enum class Tyngde(val navnRes: Int) {
        TIDLIG(no.quavovia.snorkelogg.R.string.natt_tyngde_tidlig),
        MIDT(no.quavovia.snorkelogg.R.string.natt_tyngde_midt),
        SENT(no.quavovia.snorkelogg.R.string.natt_tyngde_sent),
        JEVNT(no.quavovia.snorkelogg.R.string.natt_jevnt),
    }

    /** En sammenhengende bolk: start, slutt og koden den har (stilling, fase). */
    data class Bolk(val fraSek: Int, val tilSek: Int, val kode: Int) {
        val varighetSek get() = tilSek - fraSek
    }

    /** Grupperer sammenhengende like koder i bøtter til bolker. */
    private fun bolker(
        antall: Int,
        kodeFor: (Int) -> Int?,
        fraSekFor: (Int) -> Int,
        tilSekFor: (Int) -> Int,
    ): List<Bolk> {
        val ut = mutableListOf<Bolk>()
        var i = 0
        // Walks maximal runs of an equal non-null code. A null code is skipped and splits runs,
        // but time gaps between equal codes do not. Codes [1, 1, null, 1, 2] give runs {0–1}, {3}
        // and {4}.
        while (i < antall) {
            val k = kodeFor(i)
            if (k == null) { i++; continue }
            var j = i + 1
            while (j < antall && kodeFor(j) == k) j++
            ut += Bolk(fraSekFor(i), tilSekFor(j - 1), k)
            i = j
        }
        return ut
    }

    /** Sammenhengende bolker med samme stilling; negative stillinger hoppes over. */
    fun stillingsbolker(samples: List<Sample>, bucketSek: Int): List<Bolk> {
        if (samples.isEmpty() || bucketSek <= 0) return emptyList()
        // Sorting makes the runs follow time. A negative posture maps to null, so it ends a run
        // without starting one.
        val s = samples.sortedBy { it.tSec }
        return bolker(s.size, { s[it].stilling.takeIf { st -> st >= 0 } }, { s[it].tSec }, { s[it].tSec + bucketSek })
    }

    /** Antall stillingsbytter, altså snuinger. */
    fun snuinger(bolker: List<Bolk>) = (bolker.size - 1).coerceAtLeast(0)

    /** Fasemålinger med varighet som bolker, sortert på tid. */
    fun fasebolker(maalinger: List<no.quavovia.snorkelogg.data.Helsemaaling>): List<Bolk> =
        maalinger.filter { it.type == Helsetype.SOVNFASE && it.varighetSek > 0 } // fasemålinger
            .sortedBy { it.tSec }
            .map { Bolk(it.tSec, it.tSec + it.varighetSek, it.verdi.roundToInt()) }

    /** Andel samples i bolken med snorking, i prosent. */
    fun snorkeandelIBolk(bolk: Bolk, samples: List<Sample>): Double {
        // Uses a half-open interval, so a sample at tilSek belongs to the next run.
        val iBolken = samples.filter { it.tSec >= bolk.fraSek && it.tSec < bolk.tilSek }
        return if (iBolken.isEmpty()) 0.0 else iBolken.count { it.level >= 1 }.toDouble() / iBolken.size * 100.0
    }

    /** Funn fra én natt. */
    sealed interface Funn {
        /**
         * Times are epoch milliseconds derived from startTid. Minutes are truncated by integer
         * division.
         */
        data class Verst(val vindu: Verstevindu) : Funn
        data class Tyngden(val tyngde: Tyngde) : Funn
        data class ForsteSnork(val minutter: Int) : Funn
        data class LengsteRo(val minutter: Int, val fraMs: Long) : Funn
        data class Kraftigst(val naarMs: Long, val db: Int) : Funn
        data class Pauseklynge(val antall: Int, val totalt: Int, val fraMs: Long, val tilMs: Long) : Funn
        data class Snudd(val antall: Int) : Funn
        data class StillingNaarVerst(val stilling: Int, val andelProsent: Int) : Funn
    }

    /**
     * Samler funn for natta i fast rekkefølge. Tersklene er faste tall.
     */
    fun funn(
        samples: List<Sample>,
        startTid: Long,
        bucketSek: Int,
        pauser: List<no.quavovia.snorkelogg.data.Pustepause> = emptyList(),
    ): List<Funn> {
        if (samples.isEmpty() || bucketSek <= 0) return emptyList()
        val ut = mutableListOf<Funn>()
        val sortert = samples.sortedBy { it.tSec }
        // Added first, so ut.firstOrNull() below finds it.
        versteVindu(sortert, startTid, bucketSek)?.let { ut += Funn.Verst(it) }

        // stilling som dekker minst 60 % av samplene i verste vindu
        val verst = ut.firstOrNull() as? Funn.Verst
        if (verst != null) {
            // Converts the window back to a half-open range of seconds relative to the start.
            val vinduSek = ((verst.vindu.fraMs - startTid) / 1000).toInt() until ((verst.vindu.tilMs - startTid) / 1000).toInt()
            val iVinduet = sortert.filter { it.tSec in vinduSek && it.stilling >= 0 }
            if (iVinduet.size >= 3) {
                val beste = iVinduet.groupingBy { it.stilling }.eachCount().maxByOrNull { it.value }
                if (beste != null) {
                    // The share is an integer percentage. For example, 7 of 11 gives 63, which
                    // passes the 60 threshold.
                    val andel = beste.value * 100 / iVinduet.size
                    if (andel >= 60) ut += Funn.StillingNaarVerst(beste.key, andel)
                }
            }
        }
        tyngdepunkt(sortert, bucketSek)?.let { ut += Funn.Tyngden(it) }
        // The first snoring sample is reported only when it comes 300 seconds or more after the
        // start.
        sortert.firstOrNull { it.level >= 1 }?.let { if (it.tSec >= 300) ut += Funn.ForsteSnork(it.tSec / 60) }
        // Inverts the coding: quiet samples get code 0 and snoring ones get null, so the runs are
        // quiet stretches. Only stretches of 1800 seconds or more are reported.
        bolker(sortert.size, { if (sortert[it].level >= 1) null else 0 }, { sortert[it].tSec }, { sortert[it].tSec + bucketSek })
            .maxByOrNull { it.varighetSek }
            ?.takeIf { it.varighetSek >= 1800 }
            ?.let { ut += Funn.LengsteRo(it.varighetSek / 60, startTid + it.fraSek * 1000L) }
        // The loudest sample counts only if its level is 2 or more.
        sortert.maxByOrNull { it.maxDb }
            ?.takeIf { it.level >= 2 }
            ?.let { ut += Funn.Kraftigst(startTid + it.tSec * 1000L, it.maxDb.roundToInt()) }
        // pustepauser samlet i én time regnet fra start
        if (pauser.size >= 4) {
            // Hours are counted from the start, not clock hours as in timeForTime. With 6 pauses
            // and 3 in hour index 2, 3 × 2 ≥ 6 qualifies, and the span is startTid + 2 h to
            // startTid + 3 h.
            pauser.groupingBy { it.startSec / 3600 }.eachCount().maxByOrNull { it.value }
                ?.takeIf { it.value >= 3 && it.value * 2 >= pauser.size }
                ?.let { ut += Funn.Pauseklynge(it.value, pauser.size, startTid + it.key * 3_600_000L, startTid + (it.key + 1) * 3_600_000L) }
        }
        // Turns are the posture runs minus one, and they are reported from 4 upward.
        val snudd = snuinger(stillingsbolker(sortert, bucketSek))
        if (snudd >= 4) ut += Funn.Snudd(snudd)
        return ut
    }
}
