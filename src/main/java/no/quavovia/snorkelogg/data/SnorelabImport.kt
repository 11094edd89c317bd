/*
 * Reads a snoring-tracker CSV export, previews which nights it would add, and then writes them
 * with their remedy and factor links. analyser runs first: it caps the input size and uses
 * finnTabell and tabell to find the delimiter and header row. It then maps columns by normalised
 * header name and parses each row with lesRad, skipping dates that already exist or repeat in the
 * file. importer must be called afterwards with the resulting Analyse; it inserts the nights and
 * resolves each name to a remedy id, creating missing remedies along the way. Unreadable files
 * surface as UgyldigFil.
 */
package no.quavovia.snorkelogg.data

import android.content.Context

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.ScoreCalc

/**
 * Leser CSV-eksportene SnoreLab skriver. Både komma-, semikolon- og tabulatorseparert;
 * starttid og varighet er påkrevde kolonner, resten er valgfrie.
 *
 * All CSV-parsing er defensiv (avkortede, feilsatte eller ukjente filer gir
 * [UgyldigFil]) og håndhever tak på rader/celler.
 */
object SnorelabImport {

    /**
     * grunn holds an R.string resource id naming the reason for the user; the exception message
     * embeds only that number.
     */
    class UgyldigFil(val grunn: Int) : Exception("snorelab-import: $grunn")

    /** Et forhåndsvisnings-resultat: hva filen ville importert. */
    data class Analyse(
        val nye: List<Rad>,
        val funnet: Int,
        val finnesFra: Int,
        val ugyldige: Int,
        val enhet: String?,
        val egen: Boolean = false,
    ) {
        /**
         * Earliest and latest by string order of dateKey; both are null when nye is empty.
         */
        val forsteDato: String? get() = nye.minOfOrNull { it.natt.dateKey }
        val sisteDato: String? get() = nye.maxOfOrNull { it.natt.dateKey }
        val harNoe: Boolean get() = nye.isNotEmpty()
    }

    /**
     * A parsed night together with the raw remedy and factor names from its row, not yet resolved
     * to remedy ids.
     */
    data class Rad(val natt: Night, val tiltak: List<String>, val faktorer: List<String>)

    /**
     * Exceeding any of these limits throws UgyldigFil(import_feil_stor); MAKS_TEGN counts
     * characters, not bytes.
     */
    private const val MAKS_TEGN = 4 * 1024 * 1024 // ~4 MB
    private const val MAKS_FELT_PER_RAD = 200
    private const val MAKS_FELT_TEGN = 20_000
    private const val MAKS_RADER = 20_000

    /**
     * tidspunkt tries these in order and the first that parses wins. A slash date whose day and
     * month are both 12 or less is therefore read day-first.
     */
    private val TIDSFORMATER = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
        DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"),
        DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"),
    )

    /** Kan filen leses, eller hvorfor ikke? */
    fun analyser(csv: String, eksisterendeDatoer: Set<String>): Analyse {
        // Checked before any parsing, so an oversized file is rejected without building the table.
        if (csv.length > MAKS_TEGN) throw UgyldigFil(R.string.import_feil_stor)
        val (tabell, hodeIndeks) = finnTabell(csv)
        val hode = tabell[hodeIndeks]

        // kolonne returns the first alias found, or -1. felt turns -1 into an empty string, so a
        // missing optional column reads as blank in every row.
        val iStart = kolonne(hode, "start time", "start", "starttid")
        val iSlutt = kolonne(hode, "end time", "end", "sluttid")
        val iVarighet = kolonne(hode, "time monitoring", "monitoring time", "time in bed", "duration")
        val iSnork = kolonne(hode, "time snoring", "snoring time")
        val iSnorkPct = kolonne(hode, "snoring percentage")
        val iMild = kolonne(hode, "mild snoring percentage", "mild snoring")
        val iLoud = kolonne(hode, "loud snoring percentage", "loud snoring")
        val iEpic = kolonne(hode, "epic snoring percentage", "epic snoring")
        val iTiltak = kolonne(hode, "remedies", "remedy")
        val iFaktorer = kolonne(hode, "factors", "factor")
        val iNotat = kolonne(hode, "notes", "note")

        // Only the start and duration columns are mandatory.
        if (iStart < 0) throw UgyldigFil(R.string.import_feil_ingen_start)
        if (iVarighet < 0) throw UgyldigFil(R.string.import_feil_ingen_varighet)

        // A copy, so dates added while scanning the file never change the caller's set.
        val sett = HashSet(eksisterendeDatoer)
        val nye = mutableListOf<Rad>()
        var funnet = 0
        var finnesFra = 0
        var ugyldige = 0

        for (rad in tabell.drop(hodeIndeks + 1)) {
            // Any exception thrown while parsing a row only marks that row invalid; it does not
            // abort the analysis.
            val parsert = try {
                lesRad(rad, iStart, iSlutt, iVarighet, iSnork, iSnorkPct, iMild, iLoud, iEpic, iTiltak, iFaktorer, iNotat)
            } catch (_: Exception) {
                null
            }
            // funnet counts every readable row, including skipped ones, so funnet = nye.size +
            // finnesFra.
            if (parsert == null) { ugyldige++; continue }
            funnet++
            val dato = parsert.natt.dateKey
            if (dato in sett) { finnesFra++; continue }
            // The first row with a given date wins; later rows in the file with that date count
            // toward finnesFra.
            sett.add(dato) // samme natt flere ganger i filen: dupliser ikke heller
            nye.add(parsert)
        }

        // A file whose nights all exist already still returns an Analyse, with empty nye and
        // harNoe false.
        if (funnet == 0) throw UgyldigFil(R.string.import_feil_ingen_netter)
        return Analyse(
            nye = nye.sortedBy { it.natt.startTime },
            funnet = funnet,
            finnesFra = finnesFra,
            ugyldige = ugyldige,
            enhet = enhetFraTopptekst(tabell, hodeIndeks)?.take(80),
        )
    }

    /**
     * Returns null when the start time does not parse or the duration is outside 1 ms..48 h.
     */
    private fun lesRad(
        r: List<String>, iStart: Int, iSlutt: Int, iVarighet: Int, iSnork: Int,
        iSnorkPct: Int, iMild: Int, iLoud: Int, iEpic: Int,
        iTiltak: Int, iFaktorer: Int, iNotat: Int,
    ): Rad? {
        val start = tidspunkt(felt(r, iStart)) ?: return null
        val varighet = varighetMs(felt(r, iVarighet))
        // varighetMs accepts up to 336 hours in h:m:s form, so a value such as 49:00:00 passes
        // there but is rejected here.
        if (varighet <= 0 || varighet > 48L * 3600_000L) return null // >48 t: ødelagt verdi

        // Andelene kan stå som hele prosent eller som brøk; alt skaleres til brøk.
        val pct = listOf(iSnorkPct, iMild, iLoud, iEpic).map { tall(felt(r, it)) }
        // One scale factor applies to all four columns and is chosen from their largest value.
        // Values 8, 5, 2, 1 give 0.08, 0.05, 0.02, 0.01, while 0.08 stays 0.08. Values of 1.5 or
        // below are always read as fractions.
        val maksverdi = pct.filterNotNull().maxOrNull()
        val faktor = when {
            maksverdi == null -> 1.0
            maksverdi > 1.5 -> 0.01       // heltalls prosent (8.0)
            else -> 1.0                   // desimal fraksjon (0.08)
        }
        // A missing percentage counts as 0.
        val (snorkPct, mildPct, highPct, epicPct) = pct.map { (it ?: 0.0) * faktor }

        val snorMsRaa = varighetMs(felt(r, iSnork))
        // With no readable snoring time, it is derived from the duration, e.g. 8 h × 0.25 = 2 h.
        // Either way it is clamped to 0..varighet, so stilleMs is never negative.
        val snorMs = (if (snorMsRaa <= 0L) (varighet * snorkPct).toLong() else snorMsRaa)
            .coerceIn(0L, varighet)

        // Snorketiden fordeles etter andelene per nivå. Uten noen fordeling legges alt
        // på første nivå.
        val vektsum = mildPct + highPct + epicPct
        // mild goes to lettMs and loud to hoyMs. The remainder, epic plus truncation
        // loss, goes to episkMs, so the three always add up to snorMs. Example: 1 000 ms with
        // 0.5/0.3/0.2 gives 500, 300, 200.
        val (lettMs, hoyMs, episkMs) = if (vektsum > 0.0) {
            val mild = (snorMs * mildPct / vektsum).toLong()
            val loud = (snorMs * highPct / vektsum).toLong()
            Triple(mild, loud, snorMs - mild - loud)
        } else Triple(snorMs, 0L, 0L)

        val dateKey = Format.nattDateKey(start)
        // If the end column is missing or does not parse, the end time is start plus duration.
        val stopp = tidspunkt(felt(r, iSlutt)) ?: (start + varighet)
        val score = ScoreCalc.score(lettMs, hoyMs, episkMs, varighet)
        val stilleMs = varighet - snorMs

        // Notes are trimmed and capped at 2 000 characters; blank notes become null.
        val notat = felt(r, iNotat).trim().take(2_000).ifBlank { null }
        val natt = Night(
            dateKey = dateKey,
            startTime = start,
            endTime = stopp,
            durationMs = varighet,
            snoreScore = score,
            quietMs = stilleMs,
            lightMs = lettMs,
            loudMs = hoyMs,
            epicMs = episkMs,
            notes = notat,
            kilde = KILDE_SNORELAB,
            finished = true,
        )
        return Rad(natt, navneliste(felt(r, iTiltak)), navneliste(felt(r, iFaktorer)))
    }

    /**
     * Skriver de nye nettene med tiltak og faktorer i én transaksjon, og gir antallet
     * importerte netter.
     */
    suspend fun importer(ctx: Context, repo: Repository, analyse: Analyse): Int {
        // Returns without touching the database when there is nothing to import.
        if (!analyse.harNoe) return 0
        // Kjente tiltak etter normalisert navn.
        val kjente = HashMap<String, Remedy>()
        // A cache keyed by normalised name. Remedies created later are added to it, so a name that
        // recurs on many nights is created once.
        repo.remedyDao.alleNaa().forEach { kjente[normaliser(it.name)] = it }

        /** Velkjent Snorelab-navn → streng i det valgte språket, ellers null. */
        fun oversett(navn: String): String? =
            NAVNEKART[normaliser(navn)]?.let { ctx.getString(it) }

        /**
         * Id for et Snorelab-navn: finnes et tilsvarende tiltak allerede (etter
         * oversettelse eller rett navn), brukes det, ellers opprettes det nå.
         */
        suspend fun idFor(navn: String, type: String): Long? {
            // The key is the translated name when the name is known, otherwise the raw name. For
            // example, "Nasal Strips" maps through std_nesestrips and so matches an existing
            // remedy with that localised name.
            val nokkel = normaliser(oversett(navn) ?: navn)
            kjente[nokkel]?.let { return it.id }
            val nytt = Remedy(
                name = oversett(navn) ?: navn.trim(),
                kind = type,
                icon = "star",
                sortOrder = 900,
            )
            // New remedies get the star icon and sortOrder 900; upsert supplies the id stored in
            // the cache.
            val id = repo.remedyDao.upsert(nytt)
            kjente[nokkel] = nytt.copy(id = id)
            return id
        }

        // All night inserts, link inserts and remedy creations happen inside the same
        // repo.iTransaksjon block, and its value is the count.
        return repo.iTransaksjon {
            var antall = 0
            for (parsert in analyse.nye) {
                // The returned id of the inserted night is what each NightRemedy link refers to.
                val id = repo.nightDao.insert(parsert.natt)
                for (navn in parsert.tiltak) {
                    idFor(navn, KIND_REMEDY)?.let { tiltakId ->
                        repo.remedyDao.kobleTilNatt(NightRemedy(id, tiltakId))
                    }
                }
                for (navn in parsert.faktorer) {
                    idFor(navn, KIND_FACTOR)?.let { faktorId ->
                        repo.remedyDao.kobleTilNatt(NightRemedy(id, faktorId))
                    }
                }
                // One count per entry in analyse.nye.
                antall++
            }
            antall
        }
    }

    /** Kjente Snorelab-navn (engelsk) → forhåndsdefinert streng; ellers beholdes navnet. */
    private val NAVNEKART: Map<String, Int> = mapOf(
        "nasal strips" to R.string.std_nesestrips, "nasal strip" to R.string.std_nesestrips,
        "nose strips" to R.string.std_nesestrips,
        "mouthpiece" to R.string.std_snorkeskinne, "mandibular advancement device" to R.string.std_snorkeskinne,
        "mad" to R.string.std_snorkeskinne, "chin strap" to R.string.std_snorkeskinne,
        "nasal spray" to R.string.std_nesespray, "throat spray" to R.string.std_snorkespray,
        "snoring spray" to R.string.std_snorkespray, "anti-snoring spray" to R.string.std_snorkespray,
        "nasal dilator" to R.string.std_nesevidger, "nasal dilators" to R.string.std_nesevidger,
        "nasal cones" to R.string.std_nesevidger,
        "mouth tape" to R.string.std_munntape, "mouth taping" to R.string.std_munntape,
        "side sleeping" to R.string.std_sideleie, "sleep on side" to R.string.std_sideleie,
        "sleeping on side" to R.string.std_sideleie,
        "elevated head" to R.string.std_hevet, "raised bed head" to R.string.std_hevet,
        "head elevation" to R.string.std_hevet,
        "extra pillow" to R.string.std_ekstra_pute, "pillow" to R.string.std_ekstra_pute,
        "cpap" to R.string.std_cpap,
        "nasal rinse" to R.string.std_nesevask, "saline rinse" to R.string.std_nesevask,
        "neti pot" to R.string.std_nesevask,
        "throat lozenges" to R.string.std_halspastiller, "lozenges" to R.string.std_halspastiller,
        "humidifier" to R.string.std_luftfukter,
        "mouth exercises" to R.string.std_ovelser, "throat exercises" to R.string.std_ovelser,
        "didgeridoo" to R.string.std_ovelser,
        "alcohol" to R.string.std_alkohol,
        "late meal" to R.string.std_sen_middag, "late dinner" to R.string.std_sen_middag,
        "large meal" to R.string.std_sen_middag,
        "blocked nose" to R.string.std_tett_nese, "congestion" to R.string.std_tett_nese,
        "cold" to R.string.std_tett_nese, "cold / flu" to R.string.std_tett_nese,
        "allergies" to R.string.std_allergi, "allergy" to R.string.std_allergi,
        "hay fever" to R.string.std_allergi,
        "exercise" to R.string.std_trening_samme_dag, "workout" to R.string.std_trening_samme_dag,
        "stress" to R.string.std_stress,
        "sleeping pills" to R.string.std_sovemedisin, "sedatives" to R.string.std_sovemedisin,
        "antihistamines" to R.string.std_sovemedisin,
        "smoking" to R.string.std_royk, "cigarettes" to R.string.std_royk,
        "hot room" to R.string.std_varmt, "warm room" to R.string.std_varmt,
        "tired" to R.string.std_lite_sovn, "overtired" to R.string.std_lite_sovn,
        "sleep deprivation" to R.string.std_lite_sovn, "little sleep" to R.string.std_lite_sovn,
    )

    // ---- CSV ------------------------------------------------------------------------

    private fun finnTabell(csv: String): Pair<List<List<String>>, Int> {
        // Fjern eventuell BOM.
        val ren = csv.removePrefix("\uFEFF")
        // The whole text is parsed once per delimiter, in this order. The first parse containing a
        // row with at least five cells, one of which normalises to "start time", wins. A limit
        // error thrown by tabell propagates at once, without trying the remaining delimiters.
        for (skille in listOf(',', ';', '\t')) {
            val tabell = tabell(ren, skille)
            val indeks = tabell.indexOfFirst { rad ->
                rad.size >= 5 && rad.any { normaliser(it) == "start time" }
            }
            if (indeks >= 0) return tabell to indeks
        }
        // None of the three delimiters produced a recognisable header.
        throw UgyldigFil(R.string.import_feil_ikke_snorelab)
    }

    /**
     * Enhetsnavnet: siste ikke-tomme førstecelle over hodet som verken starter med
     * «SnoreLab» eller er et tidspunkt.
     */
    private fun enhetFraTopptekst(tabell: List<List<String>>, hodeIndeks: Int): String? =
        tabell.take(hodeIndeks).map { it.firstOrNull()?.trim() }.lastOrNull {
            // Looks only at rows above the header and takes the last one passing this test. Rows
            // that start with the app's title prefix or parse as a timestamp are skipped.
            !it.isNullOrBlank() && !it.startsWith("SnoreLab") && tidspunkt(it) == null
        }

    /** Anførselstegnsbevisst CSV-parser (felt med komma/linjeskift, "" som escape). */
    internal fun tabell(csv: String, skille: Char): List<List<String>> {
        // A single-pass state machine. iAnf tracks whether the cursor is inside quotes, buff holds
        // the current field and felter holds the current row.
        val rader = mutableListOf<List<String>>()
        var felter = ArrayList<String>()
        val buff = StringBuilder()
        var iAnf = false

        fun avsluttRad() {
            // An empty line adds nothing.
            if (felter.isEmpty() && buff.isEmpty()) return
            // Because the separator branch also stops at 200, a row never exceeds 200 fields. The
            // row limit counts header and preamble rows too.
            if (felter.size >= MAKS_FELT_PER_RAD || rader.size >= MAKS_RADER) {
                throw UgyldigFil(R.string.import_feil_stor)
            }
            felter.add(buff.toString())
            buff.setLength(0)
            // Rows with only blank cells, such as ",,,", are dropped.
            if (felter.any { it.isNotBlank() }) rader.add(felter)
            felter = ArrayList()
        }

        var i = 0
        while (i < csv.length) {
            val c = csv[i]
            when {
                // Inside quotes, a doubled quote yields one literal quote, and i++ skips its
                // second character.
                iAnf && c == '"' && i + 1 < csv.length && csv[i + 1] == '"' -> { buff.append('"'); i++ }
                // Any other quote toggles quoting, even mid-field, and is not stored: a"b"c
                // becomes abc.
                c == '"' -> iAnf = !iAnf
                !iAnf && c == skille -> {
                    if (felter.size >= MAKS_FELT_PER_RAD) throw UgyldigFil(R.string.import_feil_stor)
                    felter.add(buff.toString()); buff.setLength(0)
                }
                // CRLF is consumed as a single break and a lone CR also ends a row. Line breaks
                // inside quotes fall through to the else branch and stay in the field.
                !iAnf && (c == '\n' || c == '\r') -> {
                    if (c == '\r' && i + 1 < csv.length && csv[i + 1] == '\n') i++
                    avsluttRad()
                }
                else -> {
                    if (buff.length >= MAKS_FELT_TEGN) throw UgyldigFil(R.string.import_feil_stor)
                    buff.append(c)
                }
            }
            i++
        }
        // Flushes a final row that has no trailing newline.
        avsluttRad()
        return rader
    }

    // ---- feltparsere (defensive, ulik locale) -----------------------------------------

    private fun kolonne(hode: List<String>, vararg navn: String): Int {
        // Header cells are normalised once; the aliases passed in are already lower-case and
        // single-spaced.
        val h = hode.map { normaliser(it) }
        for (n in navn) {
            val indeks = h.indexOf(n)
            if (indeks >= 0) return indeks
        }
        return -1
    }

    /**
     * Out-of-range indexes, including -1, give an empty string.
     */
    private fun felt(rad: List<String>, i: Int): String = if (i in rad.indices) rad[i] else ""

    /**
     * For example, "  Start   Time " becomes "start time".
     */
    internal fun normaliser(s: String): String =
        s.trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ")

    internal fun tidspunkt(tekst: String): Long? {
        // Every T becomes a space and a trailing Z is dropped. The result is then read as local
        // time in the device's default zone.
        val t = tekst.trim().replace('T', ' ').removeSuffix("Z")
        if (t.isEmpty()) return null
        // A parse failure just moves on to the next pattern.
        for (formater in TIDSFORMATER) {
            try {
                return LocalDateTime.parse(t, formater)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            } catch (_: Exception) {
            }
        }
        return null
    }

    /** «00:11:19» / «8:00» / «480» → ms. Ukjent/tullete → 0. */
    internal fun varighetMs(tekst: String): Long {
        val t = tekst.trim()
        if (t.isEmpty()) return 0L
        // One non-numeric part makes the whole result 0 through the non-local return.
        val deler = t.split(":").map { it.trim().toLongOrNull() ?: return 0L }
        if (deler.any { it < 0 }) return 0L // negative deler er ugyldige
        return when (deler.size) {
            // A single number is seconds, up to 14 days: "480" gives 480 000 ms.
            1 -> deler[0].takeIf { it <= 14L * 24 * 3600 }?.times(1000) ?: 0L
            2 -> {
                // Two parts are minutes:seconds, not hours:minutes: "8:00" gives 480 000 ms.
                if (deler[0] > 14L * 24 * 60 || deler[1] !in 0L..59L) return 0L
                (deler[0] * 60 + deler[1]) * 1000
            }
            3 -> {
                // "00:11:19" gives (0 + 660 + 19) × 1000 = 679 000 ms.
                if (deler[0] > 14L * 24 || deler[1] !in 0L..59L || deler[2] !in 0L..59L) return 0L
                (deler[0] * 3600 + deler[1] * 60 + deler[2]) * 1000
            }
            else -> 0L
        }
    }

    internal fun tall(tekst: String): Double? {
        val t = tekst.trim()
        if (t.isEmpty()) return null
        // Med både punktum og komma fjernes kommaene; ellers leses komma som desimaltegn.
        val normalisert = when {
            // "1,234.5" becomes 1234.5, and "0,25" becomes 0.25.
            t.contains('.') && t.contains(',') -> t.replace(",", "")
            else -> t.replace(',', '.')
        }
        return normalisert.toDoubleOrNull()?.takeIf { it.isFinite() && !it.isNaN() }
    }

    /**
     * "Nasal strips; None | Alcohol" gives [Nasal strips, Alcohol]. "none" is dropped in any case,
     * each name is capped at 80 characters, exact duplicates are removed and at most 50 names are
     * kept.
     */
    internal fun navneliste(tekst: String): List<String> =
        tekst.split(',', ';', '|', '\n').map { it.trim() }
            .filter { it.isNotEmpty() && normaliser(it) != "none" }
            .map { it.take(80) }
            .distinct()
            .take(50)
}
