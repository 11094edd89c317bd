/*
 * Parses a user's own CSV file into nights to import. finnTabell tries semicolon, comma and then
 * tab as the separator, and picks the first row whose normalized cells include both "dato" and
 * "varighet_min" as the header. analyser passes every row below that header to lesRad, which looks
 * up each value by its normalized column name. Rows that throw or return null are counted as
 * failed. Rows whose start time is already known, whether from the database set or from an earlier
 * row in the file, are counted as skipped. The remaining nights are returned sorted by start time.
 */
package no.quavovia.snorkelogg.data

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.ScoreCalc

/**
 * Import av egen CSV-fil fra skjema eller regneark. Finner overskriftsraden automatisk og leser
 * nettene ut fra kolonnenavnene, normalisert på samme måte som i SnoreLab-importen.
 */
object EgenImport {

    /**
     * The whole "dato" cell must have this exact digit shape to be kept; any other value falls
     * back to a key derived from the start time.
     */
    private val DATO = Regex("\\d{4}-\\d{2}-\\d{2}")
    /**
     * Caps the input at about four million String characters; longer text is rejected before any
     * parsing.
     */
    private const val MAKS_TEGN = 4 * 1024 * 1024

    /**
     * Returns null when no header row is found with any separator, and throws UgyldigFil when the
     * text is too long or when no row parses.
     */
    fun analyser(csv: String, eksisterendeStarter: Set<Long>): SnorelabImport.Analyse? {
        if (csv.length > MAKS_TEGN) throw SnorelabImport.UgyldigFil(R.string.import_feil_stor)
        // Strips a leading byte order mark so the first header cell normalizes like the others.
        val tekst = csv.removePrefix("\uFEFF")
        val (linjer, tittelRad) = finnTabell(tekst) ?: return null
        val hode = linjer[tittelRad].map { SnorelabImport.normaliser(it) }
        // Works on a copy so the caller's set is left unchanged, and each accepted start is added
        // to it. If two rows share a start, the first is kept and the second is counted in
        // hoppetOver.
        val kjente = eksisterendeStarter.toMutableSet()
        val netter = ArrayList<SnorelabImport.Rad>()
        var talt = 0
        var hoppetOver = 0
        var feilet = 0
        for (linje in linjer.drop(tittelRad + 1)) {
            // An exception from a single row is counted as a failure instead of aborting the whole
            // import.
            val rad = try { lesRad(linje, hode) } catch (_: Exception) { null }
            if (rad == null) {
                feilet++
                continue
            }
            talt++
            if (rad.natt.startTime in kjente) hoppetOver++ else {
                kjente.add(rad.natt.startTime)
                netter.add(rad)
            }
        }
        // talt also counts duplicates, so a file whose nights all exist already still returns an
        // Analyse with an empty list, while a file of only broken rows throws.
        if (talt == 0) throw SnorelabImport.UgyldigFil(R.string.import_feil_ingen_netter)
        return SnorelabImport.Analyse(netter.sortedBy { it.natt.startTime }, talt, hoppetOver, feilet, null, true)
    }

    /**
     * Returns an empty string when the header lacks the column (indexOf gives -1) or when the row
     * is shorter than the header, so a missing column reads as empty.
     */
    private fun felt(hode: List<String>, rad: List<String>, navn: String): String {
        val i = hode.indexOf(navn)
        return if (i in rad.indices) rad[i] else ""
    }

    /**
     * A missing or unparseable value becomes 0, and toInt drops any fraction.
     */
    private fun heltall(hode: List<String>, rad: List<String>, navn: String): Int =
        SnorelabImport.tall(felt(hode, rad, navn))?.toInt() ?: 0

    private fun desimal(hode: List<String>, rad: List<String>, navn: String): Double? =
        SnorelabImport.tall(felt(hode, rad, navn))

    /**
     * Converts whole minutes to milliseconds, dropping fractions and clamping negatives to zero;
     * "7.5" gives 7, which becomes 420000 ms.
     */
    private fun minutter(hode: List<String>, rad: List<String>, navn: String): Long =
        (SnorelabImport.tall(felt(hode, rad, navn))?.toLong() ?: 0L).coerceAtLeast(0) * 60_000L

    /**
     * Returns null when the start time is missing or invalid, or when the duration is out of
     * range.
     */
    private fun lesRad(rad: List<String>, hode: List<String>): SnorelabImport.Rad? {
        val start = epoke(felt(hode, rad, "start")) ?: return null
        val varighet = minutter(hode, rad, "varighet_min")
        // Duration must be above zero and at most 48 hours, which is 172800000 ms.
        if (varighet <= 0 || varighet > 48 * 3_600_000L) return null
        // Clamping keeps maalt from going negative; 480 minutes of duration with 500 paused gives
        // pauset 480 and maalt 0.
        val pauset = minutter(hode, rad, "pauset_min").coerceIn(0, varighet)
        val lett = minutter(hode, rad, "lett_min")
        val hoy = minutter(hode, rad, "hoy_min")
        val episk = minutter(hode, rad, "episk_min")
        val maalt = varighet - pauset
        // A score column in the file takes precedence; otherwise the score is computed from the
        // light, loud and epic time over the measured time.
        val score = desimal(hode, rad, "snorke_score")
            ?: ScoreCalc.score(lett, hoy, episk, maalt.coerceAtLeast(0))
        val datoFelt = felt(hode, rad, "dato").trim()
        val dato = if (DATO.matches(datoFelt)) datoFelt else Format.nattDateKey(start)
        val kildeNavn = felt(hode, rad, "kilde").trim().lowercase()
        // A blank source or "app" is stored as null; any other source is kept in lowercase.
        val kilde = if (kildeNavn.isBlank() || kildeNavn == "app") null else kildeNavn
        // End time is optional, notes are trimmed and capped at 2000 characters, the rating is
        // kept only within 1..5, and weight only when positive. Every night is marked finished and
        // unsynced.
        val natt = Night(
            dateKey = dato,
            startTime = start,
            endTime = epoke(felt(hode, rad, "slutt")),
            durationMs = varighet,
            pausetMs = pauset,
            snoreScore = score,
            quietMs = minutter(hode, rad, "stille_min"),
            lightMs = lett,
            loudMs = hoy,
            epicMs = episk,
            episodeCount = heltall(hode, rad, "episoder"),
            avgDb = (desimal(hode, rad, "snitt_db") ?: 0.0).toFloat(),
            maxDb = (desimal(hode, rad, "maks_db") ?: 0.0).toFloat(),
            baselineDb = (desimal(hode, rad, "bakgrunn_db") ?: 0.0).toFloat(),
            pauseCount = heltall(hode, rad, "pauser"),
            longestPauseSec = heltall(hode, rad, "lengste_pause_sek"),
            restRating = heltall(hode, rad, "uthvilt").takeIf { it in 1..5 },
            notes = felt(hode, rad, "notat").trim().take(2000).takeIf { it.isNotBlank() },
            weightKg = desimal(hode, rad, "vekt_kg")?.takeIf { it > 0 },
            alertCount = heltall(hode, rad, "puff"),
            ryggMs = minutter(hode, rad, "rygg_min"),
            sideMs = minutter(hode, rad, "side_min"),
            mageMs = minutter(hode, rad, "mage_min"),
            ryggSnorkMs = minutter(hode, rad, "snork_rygg_min"),
            sideSnorkMs = minutter(hode, rad, "snork_side_min"),
            mageSnorkMs = minutter(hode, rad, "snork_mage_min"),
            kilde = kilde,
            synced = false,
            finished = true,
        )
        // The "tiltak" column is turned into a list of names, and the third part is always empty
        // here.
        return SnorelabImport.Rad(natt, SnorelabImport.navneliste(felt(hode, rad, "tiltak")), emptyList())
    }

    /**
     * Returns all rows of the first separator that yields a header, together with that header's
     * index. Any title lines above the header are ignored.
     */
    private fun finnTabell(tekst: String): Pair<List<List<String>>, Int>? {
        for (skille in listOf(';', ',', '\t')) {
            val linjer = SnorelabImport.tabell(tekst, skille)
            val hodeIndex = linjer.indexOfFirst { rad ->
                val vasket = rad.map { SnorelabImport.normaliser(it) }
                "dato" in vasket && "varighet_min" in vasket
            }
            if (hodeIndex >= 0) return linjer to hodeIndex
        }
        return null
    }

    /**
     * Accepts only a plain integer above 0 and below 4000000000000; formatted date text gives
     * null.
     */
    internal fun epoke(tekst: String): Long? =
        tekst.trim().toLongOrNull()?.takeIf { it > 0 && it < 4_000_000_000_000L }
}
