/*
 * Turns one night's recorded data into summaries and distributions for display: counts per clock
 * hour, snoring episode figures, loudness histograms, breathing-pause, pulse and SpO₂ summaries,
 * time per sleeping position and sleep-phase figures. Each function takes plain lists together
 * with the session length or the sample bucket length and returns small data classes or labelled
 * Bolk lists, and nothing is kept between calls. Sample and measurement times are seconds from
 * session start. Filtering credible pauses, counting desaturations and building position segments
 * are handed to Pusteopphold, Nattsammenstilling and Nattanalyse.
 */
package no.quavovia.snorkelogg.util

import java.util.TimeZone
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Helsetype
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.data.Sovnfase

/**
 * Sammendrag og fordelinger av nattens data. Funksjonene er rene beregninger og tåler tomme
 * lister.
 */
object Nattdetaljer {

    /**
     * Milliseconds in one hour, the width of every clock-hour bucket.
     */
    private const val TIME_MS = 3_600_000L

    // --- Klokketime-grid ----------------------------------------------------------------

    data class Timetall(val timeStart: Long, val verdi: Int)

    /**
     * Ett felles 1-times grid dekker hele økten (maks 24 bøtter). Bøtte 0 er den hele timen
     * som øktstarten faller i; siste bøtte er den timen øktslutten faller i.
     */
    fun perKlokketime(startTid: Long, varighetMs: Long, sekunder: List<Int>): List<Timetall> {
        /**
         * A zero or negative duration yields no grid rather than a single bucket.
         */
        if (varighetMs <= 0L) return emptyList()
        /**
         * The zone offset at session start is used for every boundary in the session.
         */
        val offset = TimeZone.getDefault().getOffset(startTid).toLong()
        val lokalStart = startTid + offset
        /**
         * Floors to the local whole hour, then converts back to epoch ms: startTid 5,400,000 with
         * offset 3,600,000 gives local 9,000,000, floor 7,200,000, so timeStart is 3,600,000.
         */
        val timeStart = lokalStart / TIME_MS * TIME_MS - offset
        val lokalSlutt = startTid + varighetMs + offset
        val timeSlutt = lokalSlutt / TIME_MS * TIME_MS - offset
        /**
         * Inclusive count of hours: a start at 23:40 lasting seven hours ends at 06:40, which
         * gives buckets 23 through 06, eight in all.
         */
        val antall = ((timeSlutt - timeStart) / TIME_MS).toInt() + 1
        /**
         * A span above 24 hours yields an empty list instead of a truncated grid.
         */
        if (antall !in 1..24) return emptyList()
        val counts = IntArray(antall)
        for (sek in sekunder) {
            val tidspunkt = startTid + sek * 1000L
            val lokalTidspunkt = tidspunkt + offset
            val tidspunktTime = lokalTidspunkt / TIME_MS * TIME_MS - offset
            val idx = ((tidspunktTime - timeStart) / TIME_MS).toInt()
            // Seconds that fall before the first hour or after the last one are dropped.
            if (idx in 0 until antall) counts[idx]++
        }
        return List(antall) { Timetall(timeStart + it * TIME_MS, counts[it]) }
    }

    // --- Lyden --------------------------------------------------------------------------

    data class Episodefunn(
        val antall: Int,
        val snittSek: Int,
        val lengsteSek: Int,
        val snittToppDb: Int,
        val maksToppDb: Int,
        /** Episoder per time i sengen. */
        val perTime: Double,
        val totaltSek: Int,
    ) {
        val harData get() = antall > 0
    }

    fun episodefunn(episoder: List<Episode>, varighetMs: Long): Episodefunn {
        if (episoder.isEmpty()) return Episodefunn(0, 0, 0, 0, 0, 0.0, 0)
        // Session length as fractional hours for the rate.
        val timer = varighetMs / 3_600_000.0
        // Averages are rounded half up. perTime divides by hours in bed, so 12 episodes over 6
        // hours gives 2.0, and 3 episodes in 0.4 hours gives 0.0, not 7.5.
        return Episodefunn(
            antall = episoder.size,
            snittSek = episoder.map { it.durationSec }.average().roundToInt(),
            lengsteSek = episoder.maxOf { it.durationSec },
            snittToppDb = episoder.map { it.peakDb }.average().roundToInt(),
            maksToppDb = episoder.maxOf { it.peakDb }.roundToInt(),
            // Under en halv time i sengen settes raten til 0.
            perTime = if (timer < 0.5) 0.0 else episoder.size / timer,
            totaltSek = episoder.sumOf { it.durationSec },
        )
    }

    data class Bolk(val etikett: String, val verdi: Int)

    /** Episoder fordelt på lengde. Etikettene brukes direkte som labels. */
    fun varighetsfordeling(episoder: List<Episode>): List<Bolk> {
        /**
         * Half-open ranges [fra, til) in seconds, with the last one open-ended, so a 10-second
         * episode counts as "10–20" and negative durations fall outside every range.
         */
        val inndeling = listOf(0 to 5, 5 to 10, 10 to 20, 20 to 30, 30 to Int.MAX_VALUE)
        return inndeling.map { (fra, til) ->
            val etikett = if (til == Int.MAX_VALUE) "$fra+" else "$fra–$til"
            Bolk(etikett, episoder.count { it.durationSec >= fra && it.durationSec < til })
        }
    }

    /** Episoder fordelt på hvor mye de stakk over romstøyen (toppdB − romstøy). */
    fun styrkefordeling(episoder: List<Episode>, romstoyDb: Float): List<Bolk> {
        // Thresholds in dB above room noise, half-open like the duration ranges.
        val terskler = listOf(0 to 8, 8 to 15, 15 to 23, 23 to Int.MAX_VALUE)
        return terskler.map { (fra, til) ->
            val etikett = if (til == Int.MAX_VALUE) "+$fra" else "$fra–$til"
            val antall = episoder.count {
                // The difference is rounded before comparing, so 7.6 dB counts as 8 and lands in
                // "8–15", while peaks below room noise land in no group.
                val over = ((it.peakDb - romstoyDb)).roundToInt()
                over >= fra && over < til
            }
            Bolk(etikett, antall)
        }
    }

    /**
     * Minutter i hvert nivåintervall over romstøyen. Hvert sample dekker bucketSek sekunder.
     * Fem nivåer: <4 / 4–8 / 8–15 / 15–23 / 23+.
     */
    fun nivaafordeling(samples: List<Sample>, romstoyDb: Float, bucketSek: Int): List<Bolk> {
        if (samples.isEmpty() || bucketSek <= 0) return emptyList()
        // The -99 lower bound makes the first group take nearly everything under 4 dB, including
        // levels below room noise. The difference is compared unrounded here, unlike in
        // styrkefordeling.
        return listOf(-99 to 4, 4 to 8, 8 to 15, 15 to 23, 23 to Int.MAX_VALUE)
            .mapIndexed { _, (fra, til) ->
                val etikett = when {
                    fra == -99 -> "<4"
                    til == Int.MAX_VALUE -> "+$fra"
                    else -> "$fra–$til"
                }
                val antall = samples.count { s ->
                    val over = s.maxDb - romstoyDb
                    over >= fra && over < til
                }
                // Telleren er samples (bucketSek hver) — minutter = antall * bucketSek / 60.
                val minutter = (antall * (bucketSek / 60.0)).roundToInt()
                Bolk(etikett, minutter)
            }
    }

    /**
     * De høyeste toppene i natten, sortert etter maxDb. Hopper over samples med nivå under 2.
     */
    fun toppene(samples: List<Sample>, antall: Int = 5): List<Sample> =
        samples.filter { it.level >= 2 }.sortedByDescending { it.maxDb }.take(antall)

    // --- Pustemønsteret -----------------------------------------------------------------

    data class Oppholdsfunn(
        val antall: Int,
        val snittSek: Int,
        val lengsteSek: Int,
        /** Troverdige opphold per time i sengen. */
        val perTime: Double,
        /** Opphold med SpO₂-måling. */
        val medMetning: Int,
        /** Av disse: opphold med SpO₂ under 90. */
        val medFall: Int,
        val lavesteSpo2: Int?,
    )

    /** Oppsummering av natten bygget kun på troverdige opphold. */
    fun oppholdsfunn(pauser: List<Pustepause>, varighetMs: Long): Oppholdsfunn {
        // All figures below, including the rate, use only the pauses Pusteopphold judges credible.
        val troverdige = Pusteopphold.troverdige(pauser)
        val medMåling = troverdige.filter { it.spo2Min != null }
        return Oppholdsfunn(
            antall = troverdige.size,
            snittSek = if (troverdige.isEmpty()) 0 else troverdige.map { it.varighetSek }.average().roundToInt(),
            lengsteSek = troverdige.maxOfOrNull { it.varighetSek } ?: 0,
            perTime = Pusteopphold.perTime(troverdige.size, varighetMs),
            medMetning = medMåling.size,
            medFall = medMåling.count { it.spo2Min!! < Nattsammenstilling.LAVT_NIVAA },
            lavesteSpo2 = medMåling.mapNotNull { it.spo2Min }.minOrNull(),
        )
    }

    // --- Kurver (pulsen) ----------------------------------------------------------------

    data class Kurvepunkt(val sek: Int, val verdi: Float)

    /** Punkter for én målingstype, sortert på tid. */
    fun kurve(maalinger: List<Helsemaaling>, type: Int): List<Kurvepunkt> =
        maalinger.filter { it.type == type }.sortedBy { it.tSec }
            .map { Kurvepunkt(it.tSec, it.verdi) }

    data class Pulsfunn(
        val min: Int,
        val maks: Int,
        val snitt: Int,
        val underSnorking: Int?,
        val underRo: Int?,
    ) {
        /**
         * Null unless both groups had enough points. A positive value means a higher pulse while
         * snoring.
         */
        val forskjell: Int? get() {
            val s = underSnorking ?: return null
            val r = underRo ?: return null
            return s - r
        }
    }

    /**
     * Pulskurven (type 1) oppsummert, med snittpuls under snorking og under ro der samplet
     * for samme bøtte viser lyd eller stillhet.
     */
    fun pulsfunn(maalinger: List<Helsemaaling>, samples: List<Sample>, bucketSek: Int): Pulsfunn? {
        val pulser = kurve(maalinger, Helsetype.PULS)
        // With no pulse points there is no summary at all, so the caller gets null.
        if (pulser.isEmpty()) return null
        // Grovestimat bare der det faktisk er data: krever minst 20 puls-punkter i hver gruppe.
        var sumSnork = 0.0; var nSnork = 0
        var sumRo = 0.0; var nRo = 0
        if (samples.isNotEmpty() && bucketSek > 0) {
            // Maps each bucket index to its sample, and if two samples share an index the last one
            // wins.
            val perBotte = samples.associateBy { it.tSec / bucketSek }
            for (p in pulser) {
                // Pulse points with no sample in their bucket join neither group but still count
                // toward min, max and mean.
                val s = perBotte[p.sek / bucketSek] ?: continue
                // Level 1 or higher counts as snoring, and level 0 counts as quiet.
                if (s.level >= 1) { sumSnork += p.verdi; nSnork++ } else { sumRo += p.verdi; nRo++ }
            }
        }
        return Pulsfunn(
            min = pulser.minOf { it.verdi }.roundToInt(),
            maks = pulser.maxOf { it.verdi }.roundToInt(),
            snitt = pulser.map { it.verdi }.average().roundToInt(),
            underSnorking = if (nSnork >= 20) (sumSnork / nSnork).roundToInt() else null,
            underRo = if (nRo >= 20) (sumRo / nRo).roundToInt() else null,
        )
    }

    // --- Metningen i tall ---------------------------------------------------------------

    data class Metningsfunn(
        val laveste: Int,
        val snitt: Int,
        /** Antall SpO₂-punkter. */
        val punkter: Int,
        val under90: Int,
        val fall: Int,
        val fallPerTime: Double,
    )

    fun metningsfunn(maalinger: List<Helsemaaling>, varighetMs: Long): Metningsfunn? {
        // Målingstype 0 er SpO₂.
        val spo2 = maalinger.filter { it.type == Helsetype.SPO2 }
        if (spo2.isEmpty()) return null
        /**
         * The desaturation count is worked out by Nattsammenstilling from the SpO₂ points alone.
         */
        val fall = Nattsammenstilling.desaturasjoner(spo2)
        return Metningsfunn(
            laveste = spo2.minOf { it.verdi }.roundToInt(),
            snitt = spo2.map { it.verdi }.average().roundToInt(),
            punkter = spo2.size,
            under90 = spo2.count { it.verdi < 90f },
            fall = fall,
            fallPerTime = Nattsammenstilling.fallPerTime(fall, varighetMs),
        )
    }

    // --- Stillinger -----------------------------------------------------------------------

    data class Stillingsbolk(
        val kode: Int,
        val tidMs: Long,
        val snorkeMs: Long,
        /** Lengste sammenhengende strekk i stillingen, i minutter. */
        val lengsteStrekkMin: Int,
        val strekk: Int,
    ) {
        /**
         * A percentage of time in the position, so 30 minutes of snoring in 120 minutes gives
         * 25.0, and zero time gives 0.0.
         */
        val snorkeandel: Double get() = if (tidMs <= 0L) 0.0 else snorkeMs.toDouble() / tidMs * 100.0
    }

    /** Tid og snorking fordelt på sovestillinger, lengst tid først. */
    fun perStilling(samples: List<Sample>, bucketSek: Int): List<Stillingsbolk> {
        if (samples.isEmpty() || bucketSek <= 0) return emptyList()
        val vinduMs = bucketSek * 1000L
        // Segments per position come from Nattanalyse, and a position may appear in several
        // segments.
        val bolker = Nattanalyse.stillingsbolker(samples, bucketSek)
        if (bolker.isEmpty()) return emptyList() // ingen stillingsdata
        return bolker.groupBy { it.kode }.map { (kode, gruppe) ->
            val treff = samples.filter { s -> gruppe.any { b -> s.tSec >= b.fraSek && s.tSec < b.tilSek } }
            Stillingsbolk(
                kode = kode,
                tidMs = treff.size * vinduMs,
                snorkeMs = treff.count { it.level >= 1 } * vinduMs,
                lengsteStrekkMin = gruppe.maxOf { it.varighetSek } / 60,
                strekk = gruppe.size,
            )
        }.sortedByDescending { it.tidMs }
    }

    // --- Søvnfaser i tall -----------------------------------------------------------------

    data class Fasefunn(
        val skifter: Int,
        val tilForsteDypMin: Int?,
        val lengsteDypMin: Int,
    )

    fun fasefunn(bolker: List<Nattanalyse.Bolk>): Fasefunn? {
        if (bolker.isEmpty()) return null
        // Fasekode 2 er dyp søvn.
        val dype = bolker.filter { it.kode == Sovnfase.DYP }
        return Fasefunn(
            skifter = (bolker.size - 1).coerceAtLeast(0),
            tilForsteDypMin = dype.minByOrNull { it.fraSek }?.fraSek?.let { (it / 60).coerceAtLeast(0) },
            lengsteDypMin = (dype.maxOfOrNull { it.varighetSek } ?: 0) / 60,
        )
    }
}
