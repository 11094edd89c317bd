package no.quavovia.snorkelogg.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import java.util.Locale

/**
 * Hjelper for valg av språk.
 */
object Sprak {
    /** Følger telefonens språk. */
    const val SYSTEM = "system"
    /** Bokmål, tvunget av brukeren. */
    const val NORSK = "nb"
    /** Engelsk, tvunget av brukeren. */
    const val ENGELSK = "en"

    /** Alle de støttede valgene, i plukkerrekkefølge. */
    val valg = listOf(SYSTEM, NORSK, ENGELSK)

    /** Hvilket navn som skal vises for hver kode (systemNavn for SYSTEM). */
    fun navn(kode: String, systemNavn: String): String = when (kode) {
        NORSK -> "Norsk (bokmål)"
        ENGELSK -> "English"
        else -> systemNavn
    }

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("snorkelogg", Context.MODE_PRIVATE)

    /** Vår egen lagret kode (SYSTEM betyr "følg telefon"). */
    fun lagret(ctx: Context): String =
        try { prefs(ctx).getString("sprak", SYSTEM) ?: SYSTEM } catch (e: Exception) { SYSTEM }

    /** Lagrer koden asynkront (apply). */
    fun lagre(ctx: Context, kode: String) {
        prefs(ctx).edit().putString("sprak", kode).apply()
    }

    /** Den koden appen faktisk bruker nå (aldri SYSTEM – den er oppløst til
     *  enten "nb" eller "en"). */
    fun gjeldende(ctx: Context): String {
        val lagret = lagret(ctx)
        // A forced code is returned as stored, without checking it against valg.
        if (lagret != SYSTEM) return lagret
        // Only the language part counts; bokmål, "no" and nynorsk all resolve to NORSK, and every
        // other language resolves to ENGELSK.
        return when (Locale.getDefault().language) {
            "nb", "no", "nn" -> NORSK
            else -> ENGELSK
        }
    }

    /** Om gjeldende standardspråk er norsk (nb, no eller nn). */
    fun erNorsk(): Boolean =
        when (Locale.getDefault().language) { "nb", "no", "nn" -> true; else -> false }

    /** Bruker valgt språk på en baseContext (attachBaseContext) og returnerer
     *  en ny context med riktig "configuration". */
    fun bruk(base: Context): Context {
        return try {
            val kode = lagret(base)
            // Following the phone leaves both base and the default locale untouched.
            if (kode == SYSTEM) return base
            val locale = Locale.forLanguageTag(kode)
            // This changes the process-wide default, so erNorsk then reflects the forced choice.
            Locale.setDefault(locale)
            val cfg = Configuration(base.resources.configuration)
            cfg.setLocale(locale)
            cfg.setLayoutDirection(locale)
            base.createConfigurationContext(cfg)
        } catch (e: Exception) {
            // Any failure falls back to the unmodified base context.
            base
        }
    }
}
