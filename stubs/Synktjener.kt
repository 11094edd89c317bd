/*
 * Answers HTTPS requests from one lazily started server, every answer taken under the object's
 * lock and built from shared state: token, set by betal, decides paid or unpaid; apk, set by
 * publiser, holds version metadata and bytes; mottatt collects synced nights. start must run
 * before a test uses this state and clears it, while the server itself outlives tests for the life
 * of the JVM.
 */
package no.quavovia.snorkelogg.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Stand-in for the app's own servers, https://sync.example and https://oppdatering.example, which
 * cannot be had here: a small HTTPS server on 127.0.0.1:443. The JVM resolves both host names to
 * 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts and trusts the certificate through
 * -Djavax.net.ssl.trustStore (both set in pom.xml's surefire argLine; the build makes the keys).
 *
 * - GET /api/v1/rettigheter: unpaid (no Pluss, plan "gratis", no sync token) unless a test's own call
 *   to [betal] made it paid with a token, expiring 30 days ahead (`utlop` in epoch seconds).
 * - POST /api/v1/synk: checks X-Enhet-Token; 402 while unpaid, 401 for a wrong token, else keeps the
 *   nights it receives in [mottatt] and answers 200.
 * - GET /api/v1/versjon: the version given to [publiser], with the real size and SHA-256 of its APK,
 *   or `{"finnes": false}`; GET /apk/snork-x.y.z.apk serves those bytes.
 * - While [nede] is true, the server is out of reach: it drops every connection unanswered.
 */
object Synktjener {
    private var token: String? = null
    private var apk: Pair<JSONObject, ByteArray>? = null
    /** The nights received by /api/v1/synk, in order. */
    val mottatt = mutableListOf<JSONObject>()
    /** True: the server drops every connection unanswered, as one the app cannot reach. */
    @Volatile var nede = false

    private val tjener: HttpsServer by lazy {
        val passord = "stubpass".toCharArray()
        val nokler = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(File(System.getProperty("stubs.tjenernokkel"))).use { load(it, passord) }
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(nokler, passord) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { if (nede) it.close() else svar(it) }
            start()
        }
    }

    /** Starts the server (once per JVM) and forgets all that earlier tests gave or sent. */
    fun start() {
        tjener
        synchronized(this) { token = null; apk = null; mottatt.clear(); nede = false }
    }

    /** Only a test's own call makes the entitlement answer paid, with this sync token. */
    fun betal(synkToken: String) = synchronized(this) { token = synkToken }

    /** Publishes [bytes] as version [versjon] (x.y.z) with version code [kode]. */
    fun publiser(versjon: String, kode: Int, bytes: ByteArray) = synchronized(this) {
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        apk = JSONObject()
            .put("versjon", versjon).put("versjonskode", kode)
            .put("url", "https://oppdatering.example/apk/snork-$versjon.apk")
            .put("bygget", "2026-12-01").put("storrelse", bytes.size.toLong()).put("sha256", sha) to bytes
    }

    private fun svar(x: HttpExchange) = synchronized(this) {
        val sti = x.requestURI.path
        val (status, kropp) = when {
            sti == "/api/v1/rettigheter" -> 200 to JSONObject()
                .put("pluss", token != null).put("plan", if (token != null) "pluss" else "gratis")
                .put("utlop", if (token != null) System.currentTimeMillis() / 1000 + 30L * 86_400 else 0L)
                .put("synk_token", token ?: "").toString().toByteArray()
            sti == "/api/v1/synk" && x.requestMethod == "POST" -> {
                val innhold = x.requestBody.readBytes().toString(Charsets.UTF_8)
                when {
                    token == null -> 402 to "ikke aktivert".toByteArray()
                    x.requestHeaders.getFirst("X-Enhet-Token") != token -> 401 to "feil token".toByteArray()
                    else -> {
                        val netter = JSONObject(innhold).getJSONArray("netter")
                        for (i in 0 until netter.length()) mottatt += netter.getJSONObject(i)
                        200 to JSONObject().put("mottatt", netter.length()).toString().toByteArray()
                    }
                }
            }
            sti == "/api/v1/versjon" -> 200 to (apk?.first ?: JSONObject().put("finnes", false)).toString().toByteArray()
            // The APK path is matched only against the published version, so a request for any
            // other version's file gets 404.
            apk != null && sti == "/apk/snork-${apk!!.first.getString("versjon")}.apk" -> 200 to apk!!.second
            else -> 404 to "finnes ikke".toByteArray()
        }
        x.sendResponseHeaders(status, kropp.size.toLong())
        x.responseBody.use { it.write(kropp) }
    }
}
