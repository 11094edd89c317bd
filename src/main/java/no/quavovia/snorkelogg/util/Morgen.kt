package no.quavovia.snorkelogg.util

import java.time.Instant
import java.time.ZoneId

/**
 * Avgjør om det er morgenen etter en måling.
 */
object Morgen {

    /** Kortere enn tre timer regnes ikke som en natt. */
    const val MINSTE_NATT_MS = 3 * 3_600_000L

    /** Tidligste minutt på døgnet som regnes som morgen (06:00). */
    const val TIDLIGST_MINUTT = 6 * 60

    /** Etter tretten er morgenen over. */
    const val SENEST_MINUTT = 13 * 60

    /** Minuttet på døgnet for tidspunktet [naa] i sonen [sone]. */
    fun minuttPaaDognet(naa: Long, sone: ZoneId = ZoneId.systemDefault()): Int {
        val klokke = Instant.ofEpochMilli(naa).atZone(sone).toLocalTime()
        return klokke.hour * 60 + klokke.minute
    }

    /** Bruker telefonens tidssone. */
    fun erMorgenNaa(startTid: Long, naa: Long): Boolean = erMorgen(startTid, naa, minuttPaaDognet(naa))

    fun erMorgen(startTid: Long, naa: Long, minuttPaaDognet: Int): Boolean {
        // A start time of zero or less is never treated as a measurement.
        if (startTid <= 0) return false
        // A start at 23:00 checked at 01:30 is only 2.5 h, too short to count as a night.
        if (naa - startTid < MINSTE_NATT_MS) return false
        // Both ends are inclusive, so 13:00 still counts and 13:01 does not.
        if (minuttPaaDognet !in TIDLIGST_MINUTT..SENEST_MINUTT) return false
        return true
    }
}
