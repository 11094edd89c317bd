package no.quavovia.snorkelogg.util

import androidx.annotation.StringRes
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night

/**
 * Leser sovestilling (rygg / side / mage) ut av akselerometerets tyngdevektor, og regner ut
 * hvor mye av snorkingen som skjer i ryggleie i forhold til alle andre stillinger.
 */
object Sovestilling {

    object Kode {
        const val RYGG = 0
        const val SIDE = 1
        const val MAGE = 2
        /**
         * Any code not listed here, including this one, falls through to stilling_ukjent in
         * navnRes.
         */
        const val UKJENT = -1
    }

    @StringRes
    fun navnRes(kode: Int): Int = when (kode) {
        Kode.RYGG -> R.string.stilling_rygg
        Kode.SIDE -> R.string.stilling_side
        Kode.MAGE -> R.string.stilling_mage
        else -> R.string.stilling_ukjent
    }

    /**
     * Finn sovestilling ut av de tre akseverdiene.
     *
     * Gir [Kode.UKJENT] når vektoren er for svak eller telefonen heller mer enn 55° langs y-aksen.
     * Ellers avgjør rullevinkelen: inntil 40° er rygg, fra 140° er mage, imellom er side.
     */
    fun fraTyngde(x: Float, y: Float, z: Float): Int {
        val radius = sqrt(x * x + y * y + z * z)
        // A vector this short cannot be read as gravity, so no position is guessed from it.
        if (radius < 4f) return Kode.UKJENT

        val a = x / radius
        val c = z / radius

        // Tilt of the y axis out of the x–z plane. Beyond 55° the roll angle below says too little
        // to trust.
        val helling = Math.toDegrees(atan2(-(y / radius).toDouble(), sqrt((a * a + c * c).toDouble())))
        if (abs(helling) > 55.0) return Kode.UKJENT

        // Roll around the y axis. With z pointing up (0, 0, 9.8) the angle is 0°, giving RYGG.
        // With (9.8, 0, 0) it is 90°, giving SIDE. abs() treats left and right sides alike.
        val vinkel = Math.toDegrees(atan2(a.toDouble(), c.toDouble()))
        val absolutt = abs(vinkel)
        return when {
            absolutt <= 40.0 -> Kode.RYGG
            absolutt >= 140.0 -> Kode.MAGE
            else -> Kode.SIDE
        }
    }

    /** Minst en time i kjent stilling, og ikke 97 % eller mer i én og samme stilling. */
    fun erTroverdig(ryggMs: Long, sideMs: Long, mageMs: Long): Boolean {
        val totalt = ryggMs + sideMs + mageMs
        // Less than an hour in a known position is never trusted.
        if (totalt < 3_600_000L) return false
        // Over 4 hours in total, the largest position must stay under 3.88 hours.
        return maxOf(ryggMs, maxOf(sideMs, mageMs)) < totalt * 0.97
    }

    /** Summerer tid og snorketid på rygg mot side og mage over alle nettene. */
    fun ryggfunn(netter: List<Night>): Ryggfunn {
        val ryggMs = netter.sumOf { it.ryggMs }
        val ikkeRyggMs = netter.sumOf { it.sideMs + it.mageMs }
        val ryggSnorkMs = netter.sumOf { it.ryggSnorkMs }
        val ikkeRyggSnorkMs = netter.sumOf { it.sideSnorkMs + it.mageSnorkMs }
        return Ryggfunn(ryggMs, ikkeRyggMs,
            snorkeandel(ryggSnorkMs, ryggMs),
            snorkeandel(ikkeRyggSnorkMs, ikkeRyggMs))
    }

    fun ryggfunn(natt: Night) = ryggfunn(listOf(natt))

    /** Prosentdelen [delMs] utgjør av all tid i kjent stilling. */
    fun andel(delMs: Long, ryggMs: Long, sideMs: Long, mageMs: Long): Double {
        val totalt = ryggMs + sideMs + mageMs
        // Prevents division by zero when no position time is recorded.
        if (totalt <= 0L) return 0.0
        return delMs.toDouble() / totalt * 100.0
    }

    /** Prosentdelen av tiden i en stilling som gikk med til snorking. */
    fun snorkeandel(snorkMs: Long, iStillingMs: Long): Double {
        // Zero time in a position gives a share of 0 instead of a division by zero.
        if (iStillingMs <= 0L) return 0.0
        return snorkMs.toDouble() / iStillingMs * 100.0
    }

    /** Tid og snorkeandel på rygg mot i andre stillinger. */
    data class Ryggfunn(
        val ryggMs: Long,
        val ikkeRyggMs: Long,
        val ryggSnorkeandel: Double,
        val ikkeRyggSnorkeandel: Double,
    ) {
        /** Hvor mange ganger høyere snorkeandelen er på rygg enn ellers; 0 når andelen ellers er for lav. */
        val ganger: Double
            get() = if (ikkeRyggSnorkeandel <= 0.5) 0.0 else ryggSnorkeandel / ikkeRyggSnorkeandel

        /** Minst en halv time både på rygg og i andre stillinger. */
        val harNokData: Boolean
            get() = ryggMs >= 30 * 60_000L && ikkeRyggMs >= 30 * 60_000L

        /** Nok data, og minst 1,5 ganger så høy snorkeandel på rygg som ellers. */
        val erPosisjonsavhengig: Boolean
            get() = harNokData && ganger >= 1.5
    }
}
