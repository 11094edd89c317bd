package no.quavovia.snorkelogg.sync

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.URL
import java.security.MessageDigest

object Oppdatering {

    sealed interface Tilstand {
        data object Uvirksom : Tilstand
        data class Laster(val hentet: Long, val total: Long) : Tilstand
        data class Klar(val fil: File) : Tilstand
        data class Feil(val grunn: Grunn, val detalj: String = "") : Tilstand
    }

    enum class Grunn { NETT, SIGNATUR, SKRIVING }

    // Øvre grense for APK-størrelse (250 MiB).
    private const val MAKS_APK_BYTES = 250L * 1024 * 1024
    /**
     * Accepts "2.11.0" but not "2.11" or "1.2.3-beta", so the file name built from it holds only
     * digits and dots.
     */
    private val VERSJON_FORM = Regex("^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$")
    private val SHA256_FORM = Regex("^[0-9a-fA-F]{64}$")

    private fun mappe(ctx: Context): File =
        File(ctx.cacheDir, "oppdatering").apply { mkdirs() }

    /** Sletter alt i nedlastingsmappen unntatt filen som heter `behold`. */
    fun ryddGamle(ctx: Context, behold: String? = null) {
        // listFiles returns null if the folder cannot be listed, and then nothing is deleted.
        mappe(ctx).listFiles()?.forEach { if (it.name != behold) it.delete() }
    }

    /**
     * Laster ned APK-en og kontrollerer den mot tjenerens sha256.
     * `framgang` kalles med (hentet, total) etter hver skrevne blokk.
     */
    fun lastNed(ctx: Context, versjon: ApiClient.Versjon, framgang: (Long, Long) -> Unit): Tilstand {
        val filnavn = filnavnFor(versjon.versjon) ?: return Tilstand.Feil(Grunn.NETT, "versjon")
        if (!gyldigSha256(versjon.sha256)) return Tilstand.Feil(Grunn.SIGNATUR, "sha256")
        if (versjon.storrelse !in 1..MAKS_APK_BYTES) return Tilstand.Feil(Grunn.NETT, "storrelse")

        val apk = File(mappe(ctx), filnavn)
        // The current file name is kept so a finished download from an earlier call can be reused
        // below.
        ryddGamle(ctx, behold = filnavn) // halvferdige forsøk fra tidligere runder
        // Allerede nedlastet og sjekket — ikke last ned på nytt.
        if (apk.exists() && stemmerSignatur(apk, versjon.sha256)) return Tilstand.Klar(apk)

        // Bare https-adresser på vår egen vert og APK-sti godtas.
        if (!erVaarAdresse(versjon.url, filnavn)) return Tilstand.Feil(Grunn.NETT, "url")

        return try {
            val tilkobling = (URL(versjon.url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 20_000
                readTimeout = 60_000
                // A 3xx reply is not followed, so it falls into the non-2xx error below and no
                // other host is fetched without passing erVaarAdresse.
                instanceFollowRedirects = false
                setRequestProperty("X-App-Versjon", "2.11.0")
                setRequestProperty("Accept", "application/vnd.android.package-archive")
            }
            val kode = tilkobling.responseCode
            if (kode !in 200..299) { tilkobling.disconnect(); return Tilstand.Feil(Grunn.NETT, "HTTP $kode") }

            val total = if (versjon.storrelse > 0) versjon.storrelse
                        else tilkobling.contentLength.toLong().coerceAtLeast(0)
            // Avvis om oppgitt lengde overstiger grensen eller ikke stemmer med versjonsdataene.
            val oppgitt = tilkobling.contentLengthLong
            // contentLengthLong is -1 when the server sends no length, so only a declared length
            // is checked here; the read loop still enforces both limits.
            if (oppgitt > MAKS_APK_BYTES || (oppgitt > 0 && oppgitt != versjon.storrelse)) {
                tilkobling.disconnect(); return Tilstand.Feil(Grunn.NETT, "storrelse")
            }

            var hentet = 0L
            tilkobling.inputStream.use { inn ->
                FileOutputStream(apk).use { ut ->
                    val buf = ByteArray(65536)
                    while (true) {
                        val n = inn.read(buf)
                        if (n <= 0) break
                        ut.write(buf, 0, n)
                        hentet += n
                        // Avbryt straks mer enn oppgitt størrelse er mottatt.
                        if (hentet > versjon.storrelse || hentet > MAKS_APK_BYTES) {
                            throw ProtocolException("APK-en er større enn oppgitt")
                        }
                        framgang(hentet, total)
                    }
                }
            }
            tilkobling.disconnect()

            // Lengde først, deretter sha256.
            if (hentet != versjon.storrelse || !stemmerSignatur(apk, versjon.sha256)) {
                apk.delete(); return Tilstand.Feil(Grunn.SIGNATUR)
            }
            Tilstand.Klar(apk)
        } catch (ex: Exception) {
            // The partial file has the kept name, so ryddGamle would not remove it on the next
            // call.
            apk.delete()
            // The network's failures are IOExceptions too, so they are tested first: dropped
            // connections, an unknown host, a timeout or too many bytes count as NETT, and other
            // I/O failures, such as a full disk, count as SKRIVING.
            val nett = ex is SocketException || ex is UnknownHostException || ex is SocketTimeoutException || ex is ProtocolException
            val grunn = if (ex is IOException && !nett) Grunn.SKRIVING else Grunn.NETT
            Tilstand.Feil(grunn, ex.message ?: ex.javaClass.simpleName)
        }
    }

    /** Filnavn for versjonen, eller null om versjonen ikke er på formen x.y.z. */
    internal fun filnavnFor(versjon: String): String? =
        if (VERSJON_FORM.matches(versjon)) "snork-$versjon.apk" else null

    /** Nøyaktig 64 heksadesimale tegn, etter at omsluttende blanktegn er fjernet. */
    internal fun gyldigSha256(sha256: String) = SHA256_FORM.matches(sha256.trim())

    /**
     * Godtar bare https mot vår egen vert på standardport, uten brukerinfo, spørring eller
     * fragment, og med stien `/apk/<filnavn>`.
     */
    internal fun erVaarAdresse(url: String, filnavn: String): Boolean {
        return try {
            val u = URL(url)
            u.protocol.equals("https", true) &&
                u.host.equals(URL("https://oppdatering.example").host, true) &&
                u.port in listOf(-1, 443) &&
                u.userInfo == null && u.query == null && u.ref == null &&
                u.path == "/apk/$filnavn"
        } catch (ex: Exception) {
            // Any address that fails to parse is rejected.
            false
        }
    }

    /**
     * Returns false for a malformed hash, a missing file or any read error.
     */
    private fun stemmerSignatur(fil: File, sha256: String): Boolean {
        if (!gyldigSha256(sha256)) return false
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            FileInputStream(fil).use { inn ->
                val buf = ByteArray(65536)
                while (true) {
                    val n = inn.read(buf)
                    if (n <= 0) break
                    digest.update(buf, 0, n)
                }
            }
            // Each byte becomes two lowercase hex digits, so 32 digest bytes give 64 characters,
            // compared ignoring case and surrounding blanks.
            digest.digest().joinToString("") { "%02x".format(it) }
                .equals(sha256.trim(), ignoreCase = true)
        } catch (ex: Exception) {
            false
        }
    }

    fun kanInstallere(ctx: Context): Boolean =
        ctx.packageManager.canRequestPackageInstalls()

    /** Åpner den første innstillingssiden som lar seg starte. */
    fun aapneTillatelse(ctx: Context) {
        // From most to least specific: this app's own page, the general list, then security
        // settings.
        val kandidater = listOf(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}")),
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES),
            Intent(Settings.ACTION_SECURITY_SETTINGS),
        )
        for (intent in kandidater) {
            try {
                ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (ex: Exception) {
                // prøv neste kandidat
            }
        }
    }

    fun installer(ctx: Context, fil: File): Boolean {
        return try {
            // Throws if the file lies outside the provider's configured paths, and this method
            // then returns false.
            val uri = FileProvider.getUriForFile(ctx, "no.quavovia.snorkelogg.fileprovider", fil)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI without access to the cache folder.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
            true
        } catch (ex: Exception) {
            false
        }
    }
}
