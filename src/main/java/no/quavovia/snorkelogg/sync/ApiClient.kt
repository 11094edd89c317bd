/*
 * Talks to a sync service over blocking HTTP. aapne builds each connection with device headers,
 * lesAlt reads the status and body, and the public calls turn the status into a Svar. byggNattJson
 * turns a local night and its samples into the object that send wraps with device fields and
 * posts. send needs a non-blank sync token from Prefs before it uses the network; rettigheter and
 * nyesteVersjon go without it. Exceptions thrown inside the try blocks of the three calls come
 * back as INGEN_KONTAKT, with the exception text as detalj.
 */
package no.quavovia.snorkelogg.sync

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.util.ScoreCalc

/**
 * Kontakten mellom appen og synk-API-et. Ren java.net.HttpURLConnection og org.json. Kallene blokkerer,
 * så kalleren må kjøre dem utenfor hovedtråden.
 *
 * Hver forespørsel bærer X-Enhet-Id + X-Enhet-Bevis + X-App-Versjon; synk-kall sender i tillegg
 * synk-tokenet (X-Enhet-Token). Feil meldes som [Utfall] i et [Svar].
 */
class ApiClient(private val prefs: Prefs) {

    /** Utfall av et kall. */
    enum class Utfall { OK, INGEN_ENDRING, IKKE_AKTIVERT, AVVIST, SERVERFEIL, INGEN_KONTAKT }

    /**
     * On success from send, tall holds the number of nights sent; on SERVERFEIL it holds the HTTP
     * status. ok also counts INGEN_ENDRING, so "no version published" is not an error for callers.
     */
    data class Svar(val utfall: Utfall, val tall: Int = 0, val detalj: String = "") {
        val ok: Boolean get() = utfall == Utfall.OK || utfall == Utfall.INGEN_ENDRING
    }

    /**
     * Missing fields in the rights response fall back to defaults: pluss false, plan "gratis",
     * utlop 0 and an empty synkToken.
     */
    data class Rettighet(
        val pluss: Boolean,
        val plan: String,
        val utlop: Long,
        val synkToken: String,
    )

    data class Versjon(
        val versjon: String,
        val versjonKode: Int,
        val url: String,
        val bygget: String,
        val storrelse: Long,
        val sha256: String,
    )

    // --- Forespørsel-bygging ---

    private fun aapne(sti: String, metode: String, token: String? = null): HttpURLConnection {
        /**
         * The connect timeout is 15 s and the read timeout is 30 s; the token header is added only
         * when a token is passed, which only send does.
         */
        val tilkobling = URL("https://sync.example" + sti).openConnection() as HttpURLConnection
        tilkobling.requestMethod = metode
        tilkobling.connectTimeout = 15_000
        tilkobling.readTimeout = 30_000
        tilkobling.setRequestProperty("X-Enhet-Id", prefs.enhetsId)
        tilkobling.setRequestProperty("X-Enhet-Bevis", prefs.enhetsBevis)
        tilkobling.setRequestProperty("X-App-Versjon", "2.11.0")
        if (token != null) tilkobling.setRequestProperty("X-Enhet-Token", token)
        return tilkobling
    }

    /** Leser status og kropp uansett resultat; kroppen blir tom hvis den ikke kan leses. */
    private fun lesAlt(tilkobling: HttpURLConnection): Pair<Int, String> {
        // Reading responseCode performs the request, so an I/O failure here reaches the caller's
        // catch and becomes INGEN_KONTAKT.
        val status = tilkobling.responseCode
        val kropp = try {
            // Non-2xx bodies come through errorStream, which may be null; a null stream or a
            // failed read gives an empty body instead of an exception.
            val strom = if (status in 200..299) tilkobling.inputStream else tilkobling.errorStream
            strom?.bufferedReader()?.use { it.readText() } ?: ""
        } catch (e: Exception) {
            ""
        }
        tilkobling.disconnect()
        return status to kropp
    }

    /**
     * Uses the class name when the message is null, so a caught exception never leaves detalj
     * empty.
     */
    private fun feiltekst(e: Exception): String = e.message ?: e.javaClass.simpleName

    // --- Kurve i minutt-oppløsning ---
    // Prøvene samles til én rad per minutt: (minutt, maks dB avrundet til én desimal, høyeste nivå).

    private fun kurve(samples: List<Sample>): JSONArray {
        val arr = JSONArray()
        if (samples.isEmpty()) return arr
        // Example: samples at tSec 61 and 119 with maxDb 42.37 and 40.1 and levels 1 and 2 both
        // fall in minute 1 and give the row [1, 42.4, 2], because 42.37 * 10 rounds to 424; rows
        // come out in ascending minute order.
        samples.groupBy { it.tSec / 60 }.keys.sorted().forEach { minutt ->
            val gruppe = samples.filter { it.tSec / 60 == minutt }
            val rad = JSONArray()
            rad.put(minutt)
            rad.put(Math.round(gruppe.maxOf { it.maxDb } * 10f) / 10.0)
            rad.put(gruppe.maxOf { it.level })
            arr.put(rad)
        }
        return arr
    }

    // --- Natt-datamodellen: bygges av en lokal natt, pluss kurven ---

    /** Bygg natt-JSON-en fra det lokale natt-objektet, dets samples og tiltakene. */
    fun byggNattJson(natt: Night, samples: List<Sample>, tiltak: List<String>): JSONObject =
        JSONObject().apply {
            put("dato", natt.dateKey)
            put("start", natt.startTime)
            // Optional night fields are written as JSON null instead of being left out, so every
            // key is present; notat falls back to an empty string instead.
            put("slutt", natt.endTime ?: JSONObject.NULL)
            put("varighet_ms", natt.durationMs)
            // Rounds to one decimal by scaling by 10, rounding and dividing by 10.0; kategori is
            // computed from the unrounded score.
            put("score", Math.round(natt.snoreScore * 10) / 10.0)
            put("kategori", ScoreCalc.kategori(natt.snoreScore).name)
            put("stille_ms", natt.quietMs)
            put("lett_ms", natt.lightMs)
            put("hoy_ms", natt.loudMs)
            put("episk_ms", natt.epicMs)
            put("episoder", natt.episodeCount)
            put("snitt_db", Math.round(natt.avgDb * 10f) / 10.0)
            put("maks_db", Math.round(natt.maxDb * 10f) / 10.0)
            put("bakgrunn_db", Math.round(natt.baselineDb * 10f) / 10.0)
            put("pauser", natt.pauseCount)
            put("lengste_pause_sek", natt.longestPauseSec)
            put("puff", natt.alertCount)
            put("vekt_kg", natt.weightKg ?: JSONObject.NULL)
            put("uthvilt", natt.restRating ?: JSONObject.NULL)
            put("notat", natt.notes ?: "")
            put("kilde", natt.kilde ?: JSONObject.NULL)
            put("tiltak", JSONArray(tiltak))
            put("kurve", kurve(samples))
        }

    // --- Kall ---

    /**
     * Send nattene. Nett-feil returneres som [Utfall.INGEN_KONTAKT]; uten synk-token blir svaret
     * [Utfall.IKKE_AKTIVERT].
     */
    fun send(netter: List<JSONObject>): Svar {
        val token = prefs.synkToken
        // A blank token returns IKKE_AKTIVERT with no network traffic.
        if (token.isBlank()) return Svar(Utfall.IKKE_AKTIVERT)
        val kropp = JSONObject().apply {
            put("enhet_id", prefs.enhetsId)
            put("enhet_navn", prefs.enhetsNavn)
            put("app_versjon", "2.11.0")
            put("netter", JSONArray(netter))
        }.toString()
        return try {
            val tilkobling = aapne("/api/v1/synk", "POST", token)
            tilkobling.doOutput = true
            tilkobling.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            tilkobling.outputStream.use { it.write(kropp.toByteArray(Charsets.UTF_8)) }
            val (status, tekst) = lesAlt(tilkobling)
            when {
                status in 200..299 -> Svar(Utfall.OK, netter.size)
                status == 401 || status == 403 -> Svar(Utfall.AVVIST)
                // A 402 counts as not activated, while 401 and 403 mean the device was rejected.
                status == 402 -> Svar(Utfall.IKKE_AKTIVERT)
                else -> Svar(Utfall.SERVERFEIL, status, tekst.take(120))
            }
        } catch (e: Exception) {
            Svar(Utfall.INGEN_KONTAKT, detalj = feiltekst(e))
        }
    }

    /** Hent rettighetene for enheten. */
    fun rettigheter(): Pair<Rettighet?, Svar> {
        return try {
            val (status, kropp) = lesAlt(aapne("/api/v1/rettigheter", "GET"))
            // Any non-2xx status, 401 included, is reported here as SERVERFEIL with the status in
            // tall.
            if (status !in 200..299) return null to Svar(Utfall.SERVERFEIL, status, kropp.take(120))
            // A 2xx body that is not valid JSON throws here and is reported as INGEN_KONTAKT by
            // the catch.
            val od = JSONObject(kropp)
            val r = Rettighet(
                pluss = od.optBoolean("pluss", false),
                plan = od.optString("plan", "gratis"),
                utlop = od.optLong("utlop", 0L),
                synkToken = od.optString("synk_token", ""),
            )
            r to Svar(Utfall.OK)
        } catch (e: Exception) {
            null to Svar(Utfall.INGEN_KONTAKT, detalj = feiltekst(e))
        }
    }

    /**
     * Siste publiserte appversjon, eller null hvis ingen er publisert (`{"finnes": false}`).
     */
    fun nyesteVersjon(): Pair<Versjon?, Svar> {
        return try {
            val (status, kropp) = lesAlt(aapne("/api/v1/versjon", "GET"))
            if (status !in 200..299) return null to Svar(Utfall.SERVERFEIL, status, kropp.take(120))
            val od = JSONObject(kropp)
            // finnes defaults to true, so a response without it is parsed as a version; only an
            // explicit false gives null with INGEN_ENDRING.
            if (!od.optBoolean("finnes", true)) return null to Svar(Utfall.INGEN_ENDRING)
            val v = Versjon(
                versjon = od.optString("versjon"),
                versjonKode = od.optInt("versjonskode"),
                url = od.optString("url"),
                bygget = od.optString("bygget"),
                storrelse = od.optLong("storrelse"),
                sha256 = od.optString("sha256"),
            )
            // A blank versjon, or a versjonskode that is missing (optInt gives 0) or not positive,
            // becomes SERVERFEIL with detalj "versjon".
            if (v.versjon.isBlank() || v.versjonKode <= 0) null to Svar(Utfall.SERVERFEIL, detalj = "versjon")
            else v to Svar(Utfall.OK)
        } catch (e: Exception) {
            null to Svar(Utfall.INGEN_KONTAKT, detalj = feiltekst(e))
        }
    }
}
