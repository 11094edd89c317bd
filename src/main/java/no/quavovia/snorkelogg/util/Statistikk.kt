package no.quavovia.snorkelogg.util

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt
import no.quavovia.snorkelogg.data.Night

/**
 * Ren statistikk og mønstergjenkjenning for snorkedata.
 */
object Statistikk {

    /** Ett punkt i et spredningsplott. */
    data class Punkt(val x: Double, val y: Double)

    /** En rett linje: y = konstant + stigning * x, med korrelasjonskoeffisienten r. */
    data class Linje(val konstant: Double, val stigning: Double, val r: Double) {
        fun ved(x: Double) = konstant + stigning * x
    }

    /** Snitt i glidende vindu over en tidsserie, f.eks. 7 netter. */
    fun glidendeSnitt(verdier: List<Double>, vindu: Int): List<Double> =
        verdier.indices.map { i ->
            val fra = (i - vindu + 1).coerceAtLeast(0)
            // Early points average fewer values: with vindu 7, index 1 averages two.
            verdier.subList(fra, i + 1).average()
        }

    /**
     * Pearson-korrelasjonskoeffisient, -1..1. Mål på hvor sterkt (og i hvilken
     * retning) to variabler følges åt. Gir 0 ved ulik lengde eller færre enn 3 punkter.
     */
    fun korrelasjon(x: List<Double>, y: List<Double>): Double {
        if (x.size != y.size || x.size < 3) return 0.0
        val mx = x.average()
        val my = y.average()
        var teller = 0.0
        var nx = 0.0
        var ny = 0.0
        for (i in x.indices) {
            val dx = x[i] - mx
            val dy = y[i] - my
            teller += dx * dy
            nx += dx * dx
            ny += dy * dy
        }
        val nevner = sqrt(nx * ny)
        return if (nevner == 0.0) 0.0 else teller / nevner
    }

    /**
     * Lineær regresjon (minste kvadraters metode): tegn den rette linjen som ligger
     * tettest på punktene. Null ved færre enn 6 punkter, |r| under minR eller ingen
     * variasjon i x.
     */
    fun retningslinje(punkter: List<Punkt>, minR: Double = 0.3): Linje? {
        if (punkter.size < 6) return null
        val x = punkter.map { it.x }
        val y = punkter.map { it.y }
        val r = korrelasjon(x, y)
        if (abs(r) < minR) return null
        val mx = x.average()
        val my = y.average()
        var teller = 0.0
        var nevner = 0.0
        for (i in x.indices) {
            val dx = x[i] - mx
            teller += dx * (y[i] - my)
            nevner += dx * dx
        }
        // Only reachable when minR is 0 or below: with no spread in x, korrelasjon returns 0,
        // which is already rejected above.
        if (nevner == 0.0) return null
        val stigning = teller / nevner
        return Linje(my - stigning * mx, stigning, r)
    }

    /**
     * Hvor lenge gikk kvelden før man la seg? Måler tid etter kl. 18:00, slik at
     * et tidspunkt som 23:00 gir ~5 t (300) og 00:30 gir ~6,5 t (390). Tidspunkter
     * før kl. 18:00 regnes som neste døgn.
     */
    fun leggetidMinutter(startTime: Long): Int {
        val t = LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault())
        val etterSeks = (t.hour - 18) * 60 + t.minute
        // Times before 18:00 wrap to the next day, so results run 0..1439; 00:30 gives
        // (0-18)*60+30 = -1050, plus 1440 = 390. The hour comes from the device's default time
        // zone.
        return if (etterSeks < 0) etterSeks + 24 * 60 else etterSeks
    }

    /** Nattens leggetid-minutter (etter kl. 18:00) vs nattens score. Netter på
     *  én time eller kortere utelates. */
    fun leggetidMotScore(netter: List<Night>): List<Punkt> =
        netter.asSequence()
            .filter { it.durationMs > 60 * 60_000L }
            .map { Punkt(leggetidMinutter(it.startTime).toDouble(), it.snoreScore) }
            .toList()

    /** Gjør min-etter-18:00 om til et lesbart klokkeslett. */
    fun leggetidSomKlokke(minutterEtterSeks: Double): String {
        // The sum can pass 1440: 390 becomes 1470 for 00:30.
        val total = minutterEtterSeks.toInt() + 18 * 60
        return no.quavovia.snorkelogg.util.Format.klokkeslett(total)
    }

    /** Sene netter (øverste kvartil etter leggetid) vs tidlige (nederste), mot score.
     *  Forteller ikke bare "korrelerer" men *hvor mye* forskjellen er. Null hvis for få. */
    fun leggetidsfunn(netter: List<Night>): Leggetidsfunn? {
        val data = netter.asSequence()
            .filter { it.durationMs > 60 * 60_000L }
            .map { leggetidMinutter(it.startTime) to it.snoreScore }.toList()
        if (data.size < 8) return null
        val etterTid = data.sortedBy { it.first }
        // With at least 8 nights k is at least 2, and since k never exceeds a quarter, the early
        // and late groups never overlap; 10 nights gives k=2.
        val k = (etterTid.size / 4).coerceAtLeast(1)
        val tidlige = etterTid.take(k)
        val sene = etterTid.takeLast(k)
        return Leggetidsfunn(
            senNetter = sene.size, tidligNetter = tidlige.size,
            senSnitt = sene.map { it.second }.average(),
            tidligSnitt = tidlige.map { it.second }.average(),
            senMedian = median(sene.map { it.first }),
            tidligMedian = median(tidlige.map { it.first }))
    }

    /** Brukt til leggetidsmedian. */
    private fun median(verdier: List<Int>): Int {
        if (verdier.isEmpty()) return 0
        val sortert = verdier.sorted()
        // Even sizes take the upper middle value: [1,2,3,4] gives 3.
        return sortert[sortert.size / 2]
    }

    data class Leggetidsfunn(
        val senNetter: Int, val tidligNetter: Int,
        val senSnitt: Double, val tidligSnitt: Double,
        val senMedian: Int, val tidligMedian: Int) {

        /**
         * k is a quarter of the nights, so 4 in each group needs at least 16 nights.
         */
        val harNokData: Boolean get() = senNetter >= 4 && tidligNetter >= 4

        /** Hvor mange prosent høyere snitt score er for sene netter vs tidlige. */
        val endringProsent: Double get() =
            if (tidligSnitt <= 0.5) 0.0 else (senSnitt - tidligSnitt) / tidligSnitt * 100

        /** Reportable if we see at least 15% bump AND the late median is at least 30 minutes later. */
        val erTydelig: Boolean get() =
            harNokData && endringProsent >= 15 && senMedian - tidligMedian >= 30
    }

    data class Ukedag(val dagNr: Int, val kort: String, val netter: Int, val snitt: Double)

    /**
     * Snitt-score gruppert på hvilken ukedag som *følger* natten (dagen etter dateKey).
     */
    fun ukedager(netter: List<Night>): List<Ukedag> {
        val etterDag = netter.mapNotNull { n ->
            morgendag(n.dateKey)?.let { it to n.snoreScore }
        }.groupBy({ it.first }, { it.second })
        return (1..7).map { dag ->
            val s = etterDag[dag].orEmpty()
            Ukedag(dag, dagNavnKort(dag), s.size, if (s.isEmpty()) 0.0 else s.average())
        }
    }

    /** Ukedagsnummeret etter en dateKey (ISO DayOfWeek: 1=mandag … 7=søndag). */
    fun morgendag(dateKey: String): Int? = runCatching {
        // The night counts toward the following day, so a Sunday dateKey gives 1 (Monday). An
        // unparsable key gives null and the night is skipped.
        LocalDate.parse(dateKey).plusDays(1).dayOfWeek.value
    }.getOrNull()

    fun dagNavn(dagNr: Int): String =
        DayOfWeek.of(dagNr).getDisplayName(TextStyle.FULL, Locale.getDefault())

    private fun dagNavnKort(dagNr: Int): String =
        DayOfWeek.of(dagNr).getDisplayName(TextStyle.SHORT, Locale.getDefault())
            .take(3).replaceFirstChar { it.uppercase() }

    /** Høyeste vs laveste ukedag, men bare hvis forskjellen er stor nok til å
     *  bety noe (og ikke bare tilfeldig ut fra få netter). Null ellers. */
    fun versteUkedag(netter: List<Night>, faktor: Double = 1.3): Pair<Ukedag, Ukedag>? {
        // Days with fewer than 2 nights are dropped, and at least 4 days must remain.
        val dager = ukedager(netter).filter { it.netter >= 2 }
        if (dager.size < 4) return null
        val verst = dager.maxByOrNull { it.snitt } ?: return null
        val best = dager.minByOrNull { it.snitt } ?: return null
        // Only the same day when every kept day has the same average.
        if (verst.dagNr == best.dagNr) return null
        // The worst day must exceed the best by the factor: best 10 needs worst above 13. A best
        // average of 0 lets any positive worst pass.
        return if (verst.snitt > best.snitt * faktor) verst to best else null
    }

    /** Antall netter på rad (fra og med nyeste) med score under grensen. */
    fun rekkeUnder(netter: List<Night>, grense: Double = 10.0): Int =
        netter.sortedByDescending { it.startTime }.takeWhile { it.snoreScore < grense }.count()

    /** Lengste sammenhengende rekke med lav score hittil. */
    fun besteRekke(netter: List<Night>, grense: Double = 10.0): Int {
        var beste = 0
        var akt = 0
        for (n in netter.sortedBy { it.startTime }) {
            // The run is broken only by a score at or above the limit; missing dates between
            // nights do not reset it.
            if (n.snoreScore < grense) { akt++; if (akt > beste) beste = akt } else akt = 0
        }
        return beste
    }
}
