package no.quavovia.snorkelogg.data

import android.content.Context
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import java.io.File
import java.time.LocalDate
import java.util.Locale

import no.quavovia.snorkelogg.audio.Klippmappe
import no.quavovia.snorkelogg.sync.ApiClient
import no.quavovia.snorkelogg.sync.Klokkedata
import no.quavovia.snorkelogg.util.Nattsammenstilling
import no.quavovia.snorkelogg.util.ScoreCalc
import no.quavovia.snorkelogg.util.Snorketrening

/**
 * Gjør en CSV-celle trygg: pakk inn i anførselstegn (og dobl interne
 * anførselstegn) når cellen inneholder skilletegnet, anførsler eller
 * linjeskift. Cellen forblir ellers rå (ikke anførselstegn-merket med mindre nødvendig).
 */
fun csvCelle(verdi: String): String {
    // Formel-injeksjon: en celle som starter med = + - @ etter whitespace
    // tolkes av regneark som formel når CSV-en åpnes. Prefiks ' hindrer det.
    val nøytralisert = if (verdi.trimStart().firstOrNull() in setOf('=', '+', '-', '@')) "'$verdi" else verdi
    // This check runs on the neutralised value, so a cell prefixed with ' is quoted only if it
    // also contains ';', '"', CR or LF. ';' is the separator.
    val trengerFrigjøring = nøytralisert.any { it == ';' || it == '"' || it == '\n' || it == '\r' }
    if (!trengerFrigjøring) return nøytralisert
    // Example: a"b;c becomes "a""b;c".
    return "\"" + nøytralisert.replace("\"", "\"\"") + "\""
}

/**
 * Integer division truncates toward zero, so 119 999 ms gives "1".
 */
private fun Long.csvKolonnerMin(): String = (this / 60_000).toString()
/**
 * Locale.ROOT always writes '.' as the decimal point, whatever the device locale. For example,
 * 3.14159 gives "3.1".
 */
private fun Float.csvKolonnerDesimal(): String = "%.1f".format(Locale.ROOT, this)
private fun Double.csvKolonnerDesimal(): String = "%.1f".format(Locale.ROOT, this)
/**
 * Without position data the cell stays empty, so it is not confused with a real 0 minutes.
 */
private fun Night.csvKolonnerStilling(ms: Long): String =
    if (harStillingsdata) ms.csvKolonnerMin() else ""

/**
 * Kolonnene i CSV-eksporten som par av kolonnenavn og verdi. Stillingskolonnene
 * skrives tomme når natten ikke har stillingsdata.
 */
fun csvKolonner(n: Night, tiltak: String): List<Pair<String, String>> = listOf(
    "dato" to n.dateKey,
    "start" to n.startTime.toString(),
    "slutt" to (n.endTime ?: 0L).toString(),
    "varighet_min" to n.durationMs.csvKolonnerMin(),
    "pauset_min" to n.pausetMs.csvKolonnerMin(),
    "snorke_score" to n.snoreScore.csvKolonnerDesimal(),
    "kategori" to ScoreCalc.kategori(n.snoreScore).name,
    "snorke_prosent" to ScoreCalc.snorkeProsent(n).csvKolonnerDesimal(),
    "stille_min" to n.quietMs.csvKolonnerMin(),
    "lett_min" to n.lightMs.csvKolonnerMin(),
    "hoy_min" to n.loudMs.csvKolonnerMin(),
    "episk_min" to n.epicMs.csvKolonnerMin(),
    "episoder" to n.episodeCount.toString(),
    "snitt_db" to n.avgDb.csvKolonnerDesimal(),
    "maks_db" to n.maxDb.csvKolonnerDesimal(),
    "bakgrunn_db" to n.baselineDb.csvKolonnerDesimal(),
    "pauser" to n.pauseCount.toString(),
    "lengste_pause_sek" to n.longestPauseSec.toString(),
    "puff" to n.alertCount.toString(),
    "vekt_kg" to (n.weightKg?.csvKolonnerDesimal() ?: ""),
    "uthvilt" to (n.restRating?.toString() ?: ""),
    "rygg_min" to n.csvKolonnerStilling(n.ryggMs),
    "side_min" to n.csvKolonnerStilling(n.sideMs),
    "mage_min" to n.csvKolonnerStilling(n.mageMs),
    "snork_rygg_min" to n.csvKolonnerStilling(n.ryggSnorkMs),
    "snork_side_min" to n.csvKolonnerStilling(n.sideSnorkMs),
    "snork_mage_min" to n.csvKolonnerStilling(n.mageSnorkMs),
    "kilde" to (n.kilde ?: "app"),
    "tiltak" to tiltak,
    // Semikolon og linjeskift i notatet byttes ut så notatet holder seg i én celle.
    "notat" to (n.notes ?: "").replace(";", ",").replace("\n", " ")
)

/**
 * Enkel repository som binder Room-DAO-ene sammen og tilbyr Flow til UI.
 */
class Repository(private val context: Context) {

    private val db = SnorkeDatabase.hent(context)
    val nightDao = db.nightDao()
    val sampleDao = db.sampleDao()
    val episodeDao = db.episodeDao()
    val remedyDao = db.remedyDao()
    val treningDao = db.treningDao()
    val pauseDao = db.pauseDao()
    val helseDao = db.helseDao()
    val prefs = Prefs(context)

    fun sisteNetter(n: Int): Flow<List<Night>> = nightDao.siste(n)
    fun alleNetter(): Flow<List<Night>> = nightDao.alleFerdige()
    fun natt(id: Long): Flow<Night?> = nightDao.byIdFlow(id)
    fun samples(nightId: Long): Flow<List<Sample>> = sampleDao.forNattFlow(nightId)
    fun episoder(nightId: Long): Flow<List<Episode>> = episodeDao.forNattFlow(nightId)

    // --- Redigering ---

    suspend fun oppdaterNatt(natt: Night) {
        // Bruker har redigert → natta regnes ikke lenger som importert.
        nightDao.update(natt.copy(kilde = null))
    }

    suspend fun slettNatt(id: Long) {
        // Slett eventuelle klippfiler først, så de ikke blir liggende igjen etter at natta er slettet.
        for (episode in episodeDao.klippForNatt(id)) {
            episode.clipFile?.let { Klippmappe.fil(context, it).delete() }
        }
        nightDao.slett(id)
    }

    // --- Tiltak ---

    fun aktiveTiltak(): Flow<List<Remedy>> = remedyDao.aktive()
    fun alleTiltak(): Flow<List<Remedy>> = remedyDao.alle()
    fun tiltakForNatt(nightId: Long): Flow<List<Long>> = remedyDao.remedyIderForNatt(nightId)

    suspend fun settTiltakForNatt(nightId: Long, remedyId: Long, på: Boolean) {
        if (på) remedyDao.kobleTilNatt(NightRemedy(nightId, remedyId))
        else remedyDao.frakobleNatt(nightId, remedyId)
        // Manuell endring av grunnlaget: natta regnes ikke lenger som importert.
        nightDao.byId(nightId)?.let { nightDao.update(it.copy(kilde = null)) }
    }

    // --- Behandlinger ---

    suspend fun lagreTiltak(remedy: Remedy) {
        remedyDao.upsert(remedy)
    }

    suspend fun slettTiltak(id: Long) {
        remedyDao.slett(id)
    }

    /**
     * Husk tiltak fra forrige natt: kopierer tiltakene fra sist ferdige natt til en ny natt,
     * hvis valget er på og den siste natta ikke er den nye natta selv.
     */
    suspend fun kopierTiltakFraForrigeNatt(nyNattId: Long) {
        if (!prefs.husketiltak) return
        val forrige = nightDao.sisteFerdige() ?: return
        // Stops the new night from copying its own remedies when it is already the latest finished
        // one.
        if (forrige.id == nyNattId) return
        val kopierIder = remedyDao.remedyIderForNattNaa(forrige.id)
        for (id in kopierIder) remedyDao.kobleTilNatt(NightRemedy(nyNattId, id))
    }

    /**
     * Gjennomsnittlig effekt per tiltak: snittlig snorkescore på netter MED tiltaket mot
     * snittet på netter UTEN det. Krever minst én natt med og én natt uten tiltaket.
     */
    suspend fun effektPerTiltak(): List<RemedyEffect> {
        val netter = nightDao.alleFerdigeListe()
        if (netter.isEmpty()) return emptyList()
        val koblinger = remedyDao.alleKoblingerMedScore()
        val tiltak = remedyDao.aktiveNaa()
        val alleScorer = netter.map { it.snoreScore }

        return tiltak.mapNotNull { tiltak ->
            val med = koblinger.filter { it.id == tiltak.id }.map { it.score }
            // Skip remedies never linked to a night, and remedies linked to every night, since
            // either would leave one side with nothing to compare.
            if (med.isEmpty()) return@mapNotNull null
            // Example: 10 nights with a score sum of 500, 3 of them linked with a sum of 120. That
            // gives uten = 7, an average with of 40 and an average without of 380 / 7 ≈ 54.3.
            val uten = alleScorer.size - med.size
            if (uten <= 0) return@mapNotNull null
            RemedyEffect(
                tiltak,
                med.size,
                uten,
                med.sum() / med.size.toDouble(),
                (alleScorer.sum() - med.sum()) / uten.toDouble()
            )
        }.sortedBy { it.changePercent }
    }

    // --- Helseklokke-data ---

    fun pauser(nightId: Long): Flow<List<Pustepause>> = pauseDao.forNattFlow(nightId)
    fun helsemaalinger(nightId: Long): Flow<List<Helsemaaling>> = helseDao.forNattFlow(nightId)

    /** Utfallet av å hente helseklokke-data. Tvetydig null er ikke lov. */
    enum class Klokkeutfall { HENTET, INGEN_DATA, INGEN_TILGANG, MANGLER_HEALTH_CONNECT }

    /**
     * Hent helseklokke-data for en natt og sammenstill det på appens egen logikk.
     * Idempotent: kjøring på nytt erstatter den foregående hentingen.
     */
    suspend fun hentKlokkeNatt(nightId: Long): Klokkeutfall {
        // Health Connect state is checked before permission, so a missing app never shows up as
        // INGEN_TILGANG.
        if (Klokkedata.tilstand(context) != Klokkedata.Tilstand.KLAR) {
            return Klokkeutfall.MANGLER_HEALTH_CONNECT
        }
        if (!Klokkedata.harTillatelse(context)) return Klokkeutfall.INGEN_TILGANG

        // A missing night gives the same outcome as an empty fetch.
        val natt = nightDao.byId(nightId) ?: return Klokkeutfall.INGEN_DATA
        // If endTime is missing, the end is start plus duration.
        val slutt = natt.endTime ?: (natt.startTime + natt.durationMs)
        val hentet = Klokkedata.hentNatt(context, natt.startTime, slutt)
            ?: return Klokkeutfall.INGEN_DATA

        // Rå målinger først: de inneholder tidspunktene sammenstillingen går på.
        helseDao.slettForNatt(nightId)
        helseDao.insertAll(hentet.maalinger.map { it.copy(nightId = nightId) })

        // Only measurements with type 0 are passed to the per-pause calculation.
        val spo2 = hentet.maalinger.filter { it.type == Helsetype.SPO2 }
        // Every pause for the night is recomputed against the measurements fetched just now.
        for (pause in pauseDao.forNatt(nightId)) {
            pauseDao.settSpo2(pause.id, Nattsammenstilling.spo2VedPause(pause, spo2))
        }

        nightDao.update(
            natt.copy(
                harKlokkedata = true,
                spo2Min = hentet.spo2Min,
                spo2Snitt = hentet.spo2Snitt,
                spo2Under90Sek = hentet.spo2Under90Sek,
                pulsMin = hentet.pulsMin,
                pulsSnitt = hentet.pulsSnitt,
                sovnDypMs = hentet.dypMs,
                sovnRemMs = hentet.remMs,
                sovnLettMs = hentet.lettMs,
                sovnVaakenMs = hentet.vaakenMs,
                // Natta regnes ikke lenger som importert.
                kilde = null
            )
        )
        return Klokkeutfall.HENTET
    }

    /**
     * Fjern all klokkedata fra appen (rå målinger + utledet per natt + pause-SpO₂). Returnerer
     * antall netter som hadde klokkedata.
     */
    suspend fun slettKlokkedataAntall(): Int {
        helseDao.slettAlt()
        pauseDao.nullstillSpo2()
        return nightDao.nullstillKlokkedata()
    }

    /**
     * Hent klokkedata for opptil [antall] ferdige netter som ennå mangler det.
     * Returnerer antall som ble hentet.
     */
    suspend fun hentKlokkedataAntall(antall: Int): Int {
        // Bare netter som startet for mer enn 2 timer siden tas med.
        val helseklokkeStabilTid = 2 * 60 * 60_000L
        // Two hours is 7,200,000 ms. Nights that started after the cutoff are left for a later
        // run.
        val cutoff = System.currentTimeMillis() - helseklokkeStabilTid
        val muligeNetter = nightDao.alleFerdigeListe()
            .filterNot { it.erImportert || it.harKlokkedata } // ikke importerte eller allerede hentet
            .filter { it.startTime < cutoff }
        var hentet = 0
        // The limit counts attempts, not successes. A night that returns no data still uses up one
        // of the [antall] slots.
        for (natt in muligeNetter.take(antall)) {
            if (hentKlokkeNatt(natt.id) == Klokkeutfall.HENTET) hentet++
        }
        return hentet
    }

    suspend fun hentKlokkeTilgang(): Klokkedata.Tilgang = Klokkedata.tilgang(context)

    suspend fun kjorDiagnose(): Klokkedata.Diagnose = Klokkedata.diagnose(context)

    suspend fun eksporterCsv(): File {
        val netter = nightDao.alleFerdigeListe()
        val aktivePerId = remedyDao.aktiveNaa().associateBy { it.id }
        val mappe = File(context.cacheDir, "eksport").apply { mkdirs() }
        // The file name is fixed, so each export overwrites the previous one.
        val fil = File(mappe, "snork-eksport.csv")

        fil.bufferedWriter(Charsets.UTF_8).use { out ->
            val kolonneNavn = csvKolonner(Night(dateKey = "", startTime = 0L), "").map { it.first }
            out.write(kolonneNavn.joinToString(";") + "\n")
            for (natt in netter) {
                // Only active remedies are named. Links to other remedies are dropped from the
                // cell.
                val tiltakNavn = remedyDao.remedyIderForNattNaa(natt.id)
                    .mapNotNull { aktivePerId[it]?.name }
                    .joinToString(" | ")
                val kolonner = csvKolonner(natt, tiltakNavn)
                out.write(kolonner.joinToString(";") { csvCelle(it.second) } + "\n")
            }
        }
        return fil
    }

    // --- Treningsøkter ---

    fun treningsokter(): Flow<List<Treningsokt>> = treningDao.alle()

    suspend fun lagreTreningsokt(okt: Treningsokt): Long = treningDao.insert(okt)

    /**
     * Lagre én avsluttet treningsøkt med dagens dato og start = nå minus varigheten. Fullført når
     * gjorte øvelser når totalen, så et program uten øvelser alltid regnes som fullført.
     */
    suspend fun lagreOkt(varighetSek: Int, program: Snorketrening.Program, ovelserGjort: Int, ovelserTotalt: Int): Long =
        lagreTreningsokt(Treningsokt(dagKey = LocalDate.now().toString(),
            startTime = System.currentTimeMillis() - varighetSek * 1000L, varighetSek = varighetSek,
            program = program.nokkel, fullfort = ovelserGjort >= ovelserTotalt,
            ovelserGjort = ovelserGjort, ovelserTotalt = ovelserTotalt))

    /**
     * Regner ut treningsstatus for dagen [iDag] (ISO-dato, i dag om ikke gitt) ut fra registrerte
     * økter og netter.
     */
    suspend fun hentTrening(iDag: String = LocalDate.now().toString()): Treningsstatus {
        val datoer = treningDao.dagerMedOkt().toSet()
        val okter = treningDao.alleNaa()
        val iDagDato = LocalDate.parse(iDag)

        // Strekk: antall dager på rad med økt, regnet fra i dag (eller i går om dagens økt mangler).
        var strekk = 0
        // With no session today, the streak counts back from yesterday. Sessions yesterday and the
        // day before, but not today, give 2.
        var sjekk = if (iDag in datoer) iDagDato else iDagDato.minusDays(1)
        while (sjekk.toString() in datoer) {
            strekk++
            sjekk = sjekk.minusDays(1)
        }

        // Uka er siste 7 dager inkludert i dag.
        val ukeFra = iDagDato.minusDays(6).toString()

        val netter = nightDao.alleFerdigeListe()
        val medTrening = netter.filter { it.dateKey in datoer }.map { it.snoreScore }
        val utenTrening = netter.filter { it.dateKey !in datoer }.map { it.snoreScore }

        // With no nights on one side, there is no effect to report and it is null.
        val effekt = if (medTrening.isNotEmpty() && utenTrening.isNotEmpty()) {
            Treningseffekt(medTrening.size, utenTrening.size,
                medTrening.average(), utenTrening.average())
        } else null

        return Treningsstatus(
            iDag in datoer,
            strekk,
            okter.size,
            okter.count { it.dagKey >= ukeFra },
            okter.sumOf { it.varighetSek } / 60,
            effekt
        )
    }

    // --- Pluss, synk og oppdatering (ny ApiClient per kall) ---

    fun sjekkRettighet(): Pair<ApiClient.Rettighet?, ApiClient.Svar> = ApiClient(prefs).rettigheter()

    fun sjekkVersjon(): Pair<ApiClient.Versjon?, ApiClient.Svar> = ApiClient(prefs).nyesteVersjon()

    /** Sender usynkede netter; nettene merkes synket og tiden lagres bare ved OK. */
    suspend fun utforSynk(): ApiClient.Svar {
        val api = ApiClient(prefs)
        val usynk = nightDao.usynkroniserte()
        // With nothing unsynced, reports no change and makes no network call.
        if (usynk.isEmpty()) return ApiClient.Svar(ApiClient.Utfall.INGEN_ENDRING, 0)
        val aktiveRemedier = remedyDao.aktiveNaa().associateBy { it.id }
        val payloads = usynk.map { natt ->
            val navn = remedyDao.remedyIderForNattNaa(natt.id).mapNotNull { aktiveRemedier[it]?.name }
            api.byggNattJson(natt, sampleDao.forNatt(natt.id), navn)
        }
        val svar = api.send(payloads)
        if (svar.utfall == ApiClient.Utfall.OK) {
            nightDao.merkSynkronisert(usynk.map { it.id })
            prefs.sisteSynk = System.currentTimeMillis()
        }
        // Stored after every send, failures included.
        prefs.sisteSynkUtfall = svar.utfall.name
        prefs.sisteSynkDetalj = "${svar.tall}"
        return svar
    }

    // --- Datakilder ---

    suspend fun <R> iTransaksjon(blokk: suspend () -> R): R =
        db.withTransaction(blokk)

    suspend fun registrerteDatoer(): Set<String> = nightDao.alleDatoNokler().toSet()

    suspend fun registrerteStarter(): Set<Long> = nightDao.alleStarttider().toSet()

    suspend fun slettImporterte(kilde: String = KILDE_SNORELAB): Int = nightDao.slettMedKilde(kilde)

    suspend fun importerSnorelab(analyse: SnorelabImport.Analyse): Int =
        SnorelabImport.importer(context, this, analyse)

    fun klippStorrelse(): Long = Klippmappe.totalStorrelseBytes(context)

    /** Sletter alle lydklipp; episodene beholdes, men får klipp = null. */
    suspend fun slettAlleKlipp() {
        // Clear the references first, so no episode points to a file that has been deleted.
        for (episode in episodeDao.medKlipp()) {
            episodeDao.fjernKlippreferanse(episode.id)
        }
        // listFiles returns null if the folder does not exist, and then nothing is deleted.
        Klippmappe.mappe(context).listFiles()?.forEach { it.delete() }
    }
}
