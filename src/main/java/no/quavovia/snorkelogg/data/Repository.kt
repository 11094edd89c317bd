package no.quavovia.snorkelogg.data

import java.util.Locale

import no.quavovia.snorkelogg.util.ScoreCalc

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
