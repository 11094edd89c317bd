package no.quavovia.snorkelogg.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Språkbevisst formatering. Datoer og klokkeslett i 24-timers format;
 * tall følger systemets lokale innstillinger.
 */
object Format {

    /** Formaterere for én locale; byttes ut når systemspråket endres. */
    private class Sett(val locale: Locale) {
        val klokke: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", locale)
        val datoLang: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d. MMMM", locale)
        val datoKort: DateTimeFormatter = DateTimeFormatter.ofPattern("d. MMM", locale)
        val datoOgTid: DateTimeFormatter = DateTimeFormatter.ofPattern("d. MMM HH:mm", locale)
    }

    @Volatile private var sett = Sett(Locale.getDefault())

    private fun loc(): Locale = Locale.getDefault()

    /** Gjenbruk inntil systemspråket byter. */
    private fun fmt(): Sett {
        // This is checked on every call, so a language change takes effect without a restart.
        val n = loc()
        val s = sett
        if (s.locale == n) return s
        // Two threads may each build a new set at once; the last write wins, and @Volatile makes
        // it visible to the others.
        return Sett(n).also { sett = it }
    }

    /** Klokkeslett for et epoch-millisekunds-tidspunkt, f.eks. "23:12". */
    fun tid(epochMs: Long): String =
        fmt().klokke.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneId.systemDefault()))

    /** Dato + klokkeslett, f.eks. "4. jun 21:05". */
    fun datoTid(epochMs: Long): String {
        // Zero or negative means no time and shows a dash; tid() has no such guard.
        if (epochMs <= 0) return "–"
        return fmt().datoOgTid.format(
            LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneId.systemDefault())
        )
    }

    /** Klokkeslett fra minutter etter midnatt, f.eks. "23:12". */
    fun klokkeslett(minutterEtterMidnatt: Int): String {
        // The double modulo wraps any value into 0–1439, so -30 gives "23:30" and 1500 gives
        // "01:00".
        val m = ((minutterEtterMidnatt % 1440) + 1440) % 1440
        return "%02d:%02d".format(loc(), m / 60, m % 60)
    }

    /** Lang dato fra en nattdato-nøkkel ("yyyy-MM-dd"), f.eks. "Fredag 4. juni". */
    fun datoLang(dateKey: String): String = try {
        fmt().datoLang.format(LocalDate.parse(dateKey))
            .replaceFirstChar { it.uppercase() }
    } catch (e: Exception) {
        // A key that cannot be parsed is shown unchanged instead of failing.
        dateKey
    }

    /** Kort dato fra en nattdato-nøkkel, f.eks. "4. jun". */
    fun datoKort(dateKey: String): String = try {
        fmt().datoKort.format(LocalDate.parse(dateKey))
    } catch (e: Exception) {
        dateKey
    }

    /** Varighet kort, f.eks. "7t 23m". */
    fun varighetKort(ms: Long): String {
        // Seconds are cut off, not rounded: 89,999 ms gives "1m", and anything under a minute
        // gives "0m".
        val minutter = ms / 60_000
        val timer = minutter / 60
        val rest = minutter % 60
        val norsk = Sprak.erNorsk()
        return when {
            timer > 0 && rest > 0 -> "${timer}${if (norsk) "t" else "h"} ${rest}m"
            timer > 0 -> "${timer}${if (norsk) "t" else "h"}"
            else -> "${rest}m"
        }
    }

    /** Sekunder som m:ss, f.eks. "1:05". */
    fun mmss(sekunder: Int): String = "%d:%02d".format(loc(), sekunder / 60, sekunder % 60)

    /** Klokkeslett for et moment inne i en natt: nattens start + forskyvning i sekunder. */
    fun tidspunktIntoNatt(startMs: Long, sekunder: Int): String =
        tid(startMs + sekunder * 1000L)

    /** Ett desimal, f.eks. "58.3". */
    fun enDesimal(v: Double): String = "%.1f".format(loc(), v)

    /** Hele tall, f.eks. "58". */
    fun heltall(v: Double): String = "%.0f".format(loc(), v)

    /** Prosent-endring med fortegn, f.eks. "+7 %". */
    fun prosentEndring(v: Double): String {
        // Only positive values get a plus sign, so 0.4 shows as "+0 %" after rounding.
        val fortegn = if (v > 0) "+" else ""
        return "$fortegn${"%.0f".format(loc(), v)} %"
    }

    /** Lesbar fil-/databasestørrelse. Desimaltegn følger språket: «1,5 GB» (nb) / «1.5 GB» (en) */
    fun bytes(b: Long): String = when {
        // Units are powers of 1000, not 1024, so 1,500,000,000 bytes gives "1.5 GB" or "1,5 GB"
        // depending on the language.
        b >= 1_000_000_000 -> "%.1f GB".format(loc(), b / 1e9)
        b >= 1_000_000 -> "%.0f MB".format(loc(), b / 1e6)
        b >= 1_000 -> "%.0f kB".format(loc(), b / 1e3)
        else -> "$b B"
    }

    /** Dato fra et epoch-sekunds-tidspunkt. */
    fun dato(epochSek: Long): String {
        // This takes epoch seconds, not milliseconds like the other time functions.
        if (epochSek <= 0) return "–"
        return fmt().datoKort.format(
            LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSek), ZoneId.systemDefault())
        )
    }

    /** Nattdato-nøkkel for et epoch-millisekunds-tidspunkt (før kl. 12 hører til forrige dags natt). */
    fun nattDateKey(epochMs: Long): String {
        val tid = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneId.systemDefault())
        val dato = tid.toLocalDate()
        // Times before noon get the previous day's key, so 03:00 and the evening before it share
        // one night.
        return if (tid.hour < 12) dato.minusDays(1).toString() else dato.toString()
    }
}
