/*
 * Prefs keeps user settings in two private SharedPreferences files: "snorkelogg" holds ordinary
 * settings, and "snorkelogg_sikkerhet" holds the device ID, device proof and sync token. On
 * construction, init first moves the device ID and sync token out of the ordinary file, then seeds
 * a one-time nightstand default. Every property reads with a fixed default when its key is missing
 * and writes through apply(), so a new Prefs instance sees the same values. The device ID and
 * proof are created lazily on their first read and stored, so later reads return the same value.
 */
package no.quavovia.snorkelogg.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import java.security.SecureRandom
import java.util.UUID

/** Enkle brukerinnstillinger (SharedPreferences). */
class Prefs(context: Context) {
    /**
     * Keeping the application context stops this instance from holding a shorter-lived context,
     * such as an Activity.
     */
    private val appContext = context.applicationContext
    private val sp = appContext.getSharedPreferences("snorkelogg", Context.MODE_PRIVATE)
    /**
     * A separate file for the keys NOK_ENHET, NOK_BEVIS and NOK_SYNK_TOKEN; the matching accessors
     * read and write only this file, never sp.
     */
    private val sikker = appContext.getSharedPreferences("snorkelogg_sikkerhet", Context.MODE_PRIVATE)

    /**
     * Flytter en verdi fra de vanlige innstillingene til den sikre filen. Den gamle verdien
     * fjernes bare når den sikre filen har nøkkelen.
     */
    private fun flyttTilSikker(nokkel: String) {
        // A missing key gives null, which flyttTilSikker treats as "nothing to move".
        val verdi = sp.getString(nokkel, null)
        // bevart is true when the target already has the key (the existing value wins and nothing
        // is copied), when there is no source value, or when the synchronous commit() reports
        // success. commit() is used instead of apply() so that the old copy is only dropped after
        // the write has succeeded.
        val bevart = sikker.contains(nokkel) || verdi == null || sikker.edit().putString(nokkel, verdi).commit()
        // For example, sp has enhetsId="a" and sikker is empty: the commit writes "a", then "a" is
        // removed from sp. If sp has "a" and sikker already has "b", sikker keeps "b" and "a" is
        // still removed from sp. If the commit fails, sp keeps its value and the move is tried
        // again on the next construction.
        if (bevart && sikker.contains(nokkel) && sp.contains(nokkel)) sp.edit().remove(nokkel).apply()
    }

    /**
     * The move runs on every construction. Once sp no longer holds the key, it only costs two
     * reads per key.
     */
    init {
        // Only these two keys are moved; NOK_BEVIS is read and created only in sikker.
        flyttTilSikker(NOK_ENHET); flyttTilSikker(NOK_SYNK_TOKEN)
        // NOK_NATTBORD_SEKV acts as a one-time marker. The first construction without it forces
        // nattbordSlukk to false, overwriting any earlier value, and sets the marker so later
        // constructions leave the user's choice alone.
        if (!sp.contains(NOK_NATTBORD_SEKV)) sp.edit().putBoolean(NOK_NATTBORD_SLUKK, false).putBoolean(NOK_NATTBORD_SEKV, true).apply()
    }

    /**
     * Defaults to 0f when never set. The setter stores any Float without clamping.
     */
    var folsomhet: Float
        get() = sp.getFloat("folsomhet", 0f)
        set(v) = sp.edit().putFloat("folsomhet", v).apply()

    /** Lagre lydklipp. */
    var lagreKlipp: Boolean
        get() = sp.getBoolean("lagreKlipp", true)
        set(v) = sp.edit().putBoolean("lagreKlipp", v).apply()

    /** Maks antall klipp å beholde per natt. */
    var maksKlippPerNatt: Int
        get() = sp.getInt("maksKlipp", 20)
        set(v) = sp.edit().putInt("maksKlipp", v).apply()

    /** Klippets lengde i sekunder. */
    var klippSekunder: Int
        get() = sp.getInt("klippSek", 12)
        set(v) = sp.edit().putInt("klippSek", v).apply()

    /** Hvor mange dager klipp beholdes. */
    var klippOppbevaringDager: Int
        get() = sp.getInt("klippDager", 14)
        set(v) = sp.edit().putInt("klippDager", v).apply()

    /** Stopp loggingen automatisk etter X timer (-1 av). */
    var autoStoppTime: Int
        get() = sp.getInt("autoStopp", -1)
        set(v) = sp.edit().putInt("autoStopp", v).apply()

    /**
     * Defaults to true, so nightstand mode is on until the user turns it off.
     */
    var nattbordsmodus: Boolean
        get() = sp.getBoolean("nattbord", true)
        set(v) = sp.edit().putBoolean("nattbord", v).apply()

    /** Tid før nattbordsvisningen dempes. */
    var nattbordDempEtter: Int
        get() = sp.getInt("nattbordDemp", 15)
        set(v) = sp.edit().putInt("nattbordDemp", v).apply()

    /** Slå av nattbordsvisningen helt etter dempingen. */
    var nattbordSlukk: Boolean
        get() = sp.getBoolean("nattbordSlukk", false)
        set(v) = sp.edit().putBoolean("nattbordSlukk", v).apply()

    /** I nattbordsmodus: vis klokke. */
    var nattbordKlokke: Boolean
        get() = sp.getBoolean("nattbordKlokke", true)
        set(v) = sp.edit().putBoolean("nattbordKlokke", v).apply()

    /** Om snorketiden er omregnet. */
    var snorketidOmregnet: Boolean
        get() = sp.getBoolean("snorketidV2", false)
        set(v) = sp.edit().putBoolean("snorketidV2", v).apply()

    /**
     * Defaults to true. It is stored separately from morgenOverLaas and morgenEtterMin, and
     * nothing here ties the three together.
     */
    var morgenVekking: Boolean
        get() = sp.getBoolean("morgenVekking", true)
        set(v) = sp.edit().putBoolean("morgenVekking", v).apply()

    var morgenOverLaas: Boolean
        get() = sp.getBoolean("morgenOverLaas", true)
        set(v) = sp.edit().putBoolean("morgenOverLaas", v).apply()

    /**
     * An unchecked Int with default 20; negative or zero values are stored as given.
     */
    var morgenEtterMin: Int
        get() = sp.getInt("morgenEtter", 20)
        set(v) = sp.edit().putInt("morgenEtter", v).apply()

    /**
     * Defaults to false. The puff settings below keep their own stored values whether this is on
     * or off.
     */
    var puffPaa: Boolean
        get() = sp.getBoolean("puffPaa", false)
        set(v) = sp.edit().putBoolean("puffPaa", v).apply()

    /** Puff-nivå. */
    var puffNivaa: Int
        get() = sp.getInt("puffNivaa", 2)
        set(v) = sp.edit().putInt("puffNivaa", v).apply()

    /** Sekunder før en puff gis. */
    var puffEtterSek: Int
        get() = sp.getInt("puffEtterSek", 12)
        set(v) = sp.edit().putInt("puffEtterSek", v).apply()

    /** Minimum pause mellom puffer i minutter. */
    var puffPauseMin: Int
        get() = sp.getInt("puffPauseMin", 3)
        set(v) = sp.edit().putInt("puffPauseMin", v).apply()

    /** Puff med vibrasjon. */
    var puffVibrasjon: Boolean
        get() = sp.getBoolean("puffVib", true)
        set(v) = sp.edit().putBoolean("puffVib", v).apply()

    /** Puff med en svak lyd. */
    var puffLyd: Boolean
        get() = sp.getBoolean("puffLyd", false)
        set(v) = sp.edit().putBoolean("puffLyd", v).apply()

    /** Puffstyrke. */
    var puffStyrke: Int
        get() = sp.getInt("puffStyrke", 1)
        set(v) = sp.edit().putInt("puffStyrke", v).apply()

    /** Gi puff bare i ryggleie. */
    var puffKunPaaRygg: Boolean
        get() = sp.getBoolean("puffKunRygg", false)
        set(v) = sp.edit().putBoolean("puffKunRygg", v).apply()

    /**
     * Defaults to false.
     */
    var sovestillingPaa: Boolean
        get() = sp.getBoolean("stillingPaa", false)
        set(v) = sp.edit().putBoolean("stillingPaa", v).apply()

    /**
     * The elvis fallback gives callers a non-null String; an empty string means no answer has been
     * stored.
     */
    var apneSvar: String
        get() = sp.getString("apneSvar", "") ?: ""
        set(v) = sp.edit().putString("apneSvar", v).apply()

    /**
     * A Long that reads 0L when nothing has been stored.
     */
    var apneUtfylt: Long
        get() = sp.getLong("apneUtfylt", 0L)
        set(v) = sp.edit().putLong("apneUtfylt", v).apply()

    // ── Innsovningslyd ─────────────────────────────────────────────────────
    var innsovningLyd: String
        get() = sp.getString("innsovLyd", "av") ?: "av"
        set(v) = sp.edit().putString("innsovLyd", v).apply()

    /**
     * Defaults to 30. It is read independently of innsovningLyd, whose default "av" is a plain
     * string.
     */
    var innsovningMinutter: Int
        get() = sp.getInt("innsovMin", 30)
        set(v) = sp.edit().putInt("innsovMin", v).apply()

    /** Volumet på innsovningslyden. Standard 45 %. */
    var innsovningVolum: Float
        get() = sp.getFloat("innsovVol", 0.45f)
        set(v) = sp.edit().putFloat("innsovVol", v).apply()

    // ── Morgenalarm ────────────────────────────────────────────────────────
    var alarmPaa: Boolean
        get() = sp.getBoolean("alarmPaa", false)
        set(v) = sp.edit().putBoolean("alarmPaa", v).apply()

    /** Alarmtidspunkt som minutter etter midnatt. */
    var alarmMinutt: Int
        get() = sp.getInt("alarmMinutt", 420)
        set(v) = sp.edit().putInt("alarmMinutt", v).apply()

    /**
     * Defaults to 30. The alarmMinutt default of 420 is 7 × 60, so with nothing stored the alarm
     * reads as 07:00.
     */
    var alarmVinduMin: Int
        get() = sp.getInt("alarmVindu", 30)
        set(v) = sp.edit().putInt("alarmVindu", v).apply()

    /**
     * Defaults to true.
     */
    var alarmVibrasjon: Boolean
        get() = sp.getBoolean("alarmVib", true)
        set(v) = sp.edit().putBoolean("alarmVib", v).apply()

    // ── Daglig påminnelse ──────────────────────────────────────────────────
    var paaminnelsePaa: Boolean
        get() = sp.getBoolean("paaminnelsePaa", false)
        set(v) = sp.edit().putBoolean("paaminnelsePaa", v).apply()

    /** Klokkeslett for påminnelsen som minutter etter midnatt (standard 22:30). */
    var paaminnelseMinutt: Int
        get() = sp.getInt("paaminnelseMinutt", 22 * 60 + 30)
        set(v) = sp.edit().putInt("paaminnelseMinutt", v).apply()

    /**
     * Defaults to true, even though paaminnelsePaa defaults to false; the two flags are stored and
     * read independently. The paaminnelseMinutt default, 22 × 60 + 30, is 1350.
     */
    var ladPaaminnelse: Boolean
        get() = sp.getBoolean("ladPaaminnelse", true)
        set(v) = sp.edit().putBoolean("ladPaaminnelse", v).apply()

    // ── Trening ────────────────────────────────────────────────────────────
    var treningProgram: String
        get() = sp.getString("treningProgram", "kort") ?: "kort"
        set(v) = sp.edit().putString("treningProgram", v).apply()

    /**
     * Defaults to true.
     */
    var treningLyd: Boolean
        get() = sp.getBoolean("treningLyd", true)
        set(v) = sp.edit().putBoolean("treningLyd", v).apply()

    /**
     * Defaults to true.
     */
    var treningVibrasjon: Boolean
        get() = sp.getBoolean("treningVib", true)
        set(v) = sp.edit().putBoolean("treningVib", v).apply()

    // ── Versjonssjekk ──────────────────────────────────────────────────────

    /** Tidspunkt for siste versjonssjekk, 0 hvis aldri. */
    var sisteVersjonSjekk: Long
        get() = sp.getLong("sisteVersjonSjekk", 0L)
        set(v) = sp.edit().putLong("sisteVersjonSjekk", v).apply()

    /** Nyeste versjon vi har sett, tom hvis ingen sjekk er gjort ennå. */
    var nyesteVersjon: String
        get() = sp.getString("nyesteVersjon", "") ?: ""
        set(v) = sp.edit().putString("nyesteVersjon", v).apply()

    /** versionCode for [nyesteVersjon]. */
    var nyesteVersjonKode: Int
        get() = sp.getInt("nyesteVersjonKode", 0)
        set(v) = sp.edit().putInt("nyesteVersjonKode", v).apply()

    /** Nedlastings-URL for [nyesteVersjon]. */
    var nyesteVersjonUrl: String
        get() = sp.getString("nyesteVersjonUrl", "") ?: ""
        set(v) = sp.edit().putString("nyesteVersjonUrl", v).apply()

    /** Sjekksum for [nyesteVersjonUrl]. */
    var nyesteVersjonSha: String
        get() = sp.getString("nyesteVersjonSha", "") ?: ""
        set(v) = sp.edit().putString("nyesteVersjonSha", v).apply()

    /** Filstørrelse for [nyesteVersjonUrl]. */
    var nyesteVersjonStorrelse: Long
        get() = sp.getLong("nyesteVersjonStorrelse", 0L)
        set(v) = sp.edit().putLong("nyesteVersjonStorrelse", v).apply()

    /** Byggetidspunkt for [nyesteVersjon]. */
    var nyesteVersjonBygget: String
        get() = sp.getString("nyesteVersjonBygget", "") ?: ""
        set(v) = sp.edit().putString("nyesteVersjonBygget", v).apply()

    /** Bruker har valgt å bli med i betaversjonene. */
    var betaPaa: Boolean
        get() = sp.getBoolean("betaPaa", false)
        set(v) = sp.edit().putBoolean("betaPaa", v).apply()

    // ── Plussmedlemskap ────────────────────────────────────────────────────

    /** Siste kjente rettighetstilstand. */
    var plussAktiv: Boolean
        get() = sp.getBoolean("plussAktiv", false)
        set(v) = sp.edit().putBoolean("plussAktiv", v).apply()

    /**
     * Defaults to "gratis". It is stored independently of plussAktiv and plussUtlop, and nothing
     * here keeps the three consistent with one another.
     */
    var plussPlan: String
        get() = sp.getString("plussPlan", "gratis") ?: "gratis"
        set(v) = sp.edit().putString("plussPlan", v).apply()

    /** Utløpstidspunkt, 0 = ingen aktiv periode. */
    var plussUtlop: Long
        get() = sp.getLong("plussUtlop", 0L)
        set(v) = sp.edit().putLong("plussUtlop", v).apply()

    /** Token for synkronisering. */
    var synkToken: String
        get() = sikker.getString(NOK_SYNK_TOKEN, "") ?: ""
        set(v) {
            // Leading and trailing whitespace is trimmed before storing. An empty string is stored
            // as a value rather than removing the key, so the getter returns "" either way.
            sikker.edit().putString(NOK_SYNK_TOKEN, v.trim()).apply()
        }

    /** Når rettigheten sist ble sjekket, 0 = aldri. */
    var sisteRettighetSjekk: Long
        get() = sp.getLong("sisteRettighetSjekk", 0L)
        set(v) = sp.edit().putLong("sisteRettighetSjekk", v).apply()

    /**
     * Defaults to true.
     */
    var synkPaa: Boolean
        get() = sp.getBoolean("synkPaa", true)
        set(v) = sp.edit().putBoolean("synkPaa", v).apply()

    /** Visningsnavn for denne enheten (standard Build.MODEL). */
    var enhetsNavn: String
        get() = sp.getString("enhetsNavn", Build.MODEL ?: "telefon") ?: "telefon"
        set(v) = sp.edit().putString("enhetsNavn", v).apply()

    /** Tilfeldig enhets-ID, opprettes ved første bruk. */
    val enhetsId: String
        get() = sikker.getString(NOK_ENHET, null) ?: UUID.randomUUID().toString().also {
            // When no ID is stored, a random UUID is created and written with apply(). The value
            // is returned at once, and later reads get the same string from the in-memory map even
            // before the disk write finishes.
            sikker.edit().putString(NOK_ENHET, it).apply()
        }

    /** Enhetens hemmelige eierbevis, opprettes ved første bruk. */
    val enhetsBevis: String
        get() = sikker.getString(NOK_BEVIS, null) ?: ByteArray(32).also(SecureRandom()::nextBytes)
            .let { Base64.encodeToString(it, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE) }.also {
                // 32 bytes from SecureRandom are Base64-encoded, URL-safe, with no padding or line
                // breaks, giving 43 characters (256 bits ÷ 6 rounded up). The result is stored in
                // sikker on the first read and reused after that.
                sikker.edit().putString(NOK_BEVIS, it).apply()
            }

    /** Tidspunkt for siste synk, 0 hvis aldri. */
    var sisteSynk: Long
        get() = sp.getLong("sisteSynk", 0L)
        set(v) = sp.edit().putLong("sisteSynk", v).apply()

    /** Utfall av siste synkforsøk. */
    var sisteSynkUtfall: String
        get() = sp.getString("sisteSynkUtfall", "") ?: ""
        set(v) = sp.edit().putString("sisteSynkUtfall", v).apply()

    /** Detaljer om siste synkutfall. */
    var sisteSynkDetalj: String
        get() = sp.getString("sisteSynkDetalj", "") ?: ""
        set(v) = sp.edit().putString("sisteSynkDetalj", v).apply()

    /** Siste vekt, 0 hvis aldri målt. */
    var sisteVekt: Float
        get() = sp.getFloat("sisteVekt", 0f)
        set(v) = sp.edit().putFloat("sisteVekt", v).apply()

    /** Husk forrige brukte tiltak. */
    var husketiltak: Boolean
        get() = sp.getBoolean("husketiltak", true)
        set(v) = sp.edit().putBoolean("husketiltak", v).apply()

    /**
     * Defaults to false. It is stored only through this setter.
     */
    var onboardingVist: Boolean
        get() = sp.getBoolean("onboarding", false)
        set(v) = sp.edit().putBoolean("onboarding", v).apply()

    /** Fargetemaet, standard "mork". */
    var tema: String
        get() = sp.getString("tema", "mork") ?: "mork"
        set(v) = sp.edit().putString("tema", v).apply()

    /** Hvilken versjon av vilkårene brukeren har godtatt (0 = ikke). */
    var vilkaarGodtatt: Int
        get() = sp.getInt("vilkaarGodtatt", 0)
        set(v) = sp.edit().putInt("vilkaarGodtatt", v).apply()

    /**
     * These key names are shared by init and the accessors; if one is renamed, the move logic and
     * the property reads follow it together.
     */
    private companion object {
        const val NOK_ENHET = "enhetsId"
        const val NOK_BEVIS = "enhetsBevis"
        const val NOK_SYNK_TOKEN = "synkToken"
        const val NOK_NATTBORD_SEKV = "nattbordSkjermV2"
        // This is the same literal the nattbordSlukk property uses, so init and the property read
        // and write one entry.
        const val NOK_NATTBORD_SLUKK = "nattbordSlukk"
    }
}
