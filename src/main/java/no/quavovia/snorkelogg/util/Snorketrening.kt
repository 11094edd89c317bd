package no.quavovia.snorkelogg.util

import no.quavovia.snorkelogg.R

/**
 * Innholdet i snorketreningen, som ren data.
 *
 * De to programmene bruker de samme øvelsene, med samme repetisjoner. Forskjellen er bare
 * HVILKE øvelser som er med og i hvilken rekkefølge — "kort" er en delmengde av "full",
 * aldri en egen øvelse.
 *
 * Varigheten er regnet ut av øvelsene i stedet for skrevet inn ved siden av.
 */
object Snorketrening {

    /** De to programmene brukeren velger mellom. Delmengde, ikke forskjellig innhold. */
    enum class Program(val nokkel: String, val navnRes: Int, val beskrivelseRes: Int) {
        /**
         * fra() matches on nokkel, so changing a key string makes that string fall back to KORT.
         */
        KORT("kort", R.string.tren_prog_kort, R.string.tren_prog_kort_om),
        FULL("full", R.string.tren_prog_full, R.string.tren_prog_full_om);

        companion object {
            /** En ukjent nøkkel faller tilbake til KORT. */
            fun fra(nokkel: String): Program = entries.find { it.nokkel == nokkel } ?: KORT
        }
    }

    /** Sekunder til å gjøre seg klar, lagt til for hver øvelse i varigheten. */
    const val INNLEDNING_SEK = 8

    /** En øvelse i treningen. */
    data class Ovelse(
        val nokkel: String,
        val navnRes: Int,
        val gruppe: Gruppe,
        val hvaRes: Int,
        val hvorforRes: Int,
        val repetisjoner: Int,
        val sekunderPerRep: Int,
    )

    /**
     * The order of this list is the order of the FULL program. Its practice time is 382 s, plus 10
     * × 8 s of lead-in, giving 462 s, which rounds to 8 minutes.
     */
    val ovelser: List<Ovelse> = listOf(
        Ovelse("tungepress", R.string.ov_tungepress, Gruppe.TUNGE,
            R.string.ov_tungepress_hva, R.string.ov_tungepress_hvorfor, 10, 4),
        Ovelse("tungesug", R.string.ov_tungesug, Gruppe.TUNGE,
            R.string.ov_tungesug_hva, R.string.ov_tungesug_hvorfor, 10, 4),
        Ovelse("tungepress-ned", R.string.ov_tungepress_ned, Gruppe.TUNGE,
            R.string.ov_tungepress_ned_hva, R.string.ov_tungepress_ned_hvorfor, 10, 4),
        Ovelse("tungestrekk", R.string.ov_tungestrekk, Gruppe.TUNGE,
            R.string.ov_tungestrekk_hva, R.string.ov_tungestrekk_hvorfor, 8, 4),
        Ovelse("gane-a", R.string.ov_gane_a, Gruppe.GANE,
            R.string.ov_gane_a_hva, R.string.ov_gane_a_hvorfor, 10, 4),
        Ovelse("vokaler", R.string.ov_vokaler, Gruppe.GANE,
            R.string.ov_vokaler_hva, R.string.ov_vokaler_hvorfor, 8, 5),
        Ovelse("kinnpress", R.string.ov_kinnpress, Gruppe.KINN,
            R.string.ov_kinnpress_hva, R.string.ov_kinnpress_hvorfor, 8, 5),
        Ovelse("leppepress", R.string.ov_leppepress, Gruppe.KINN,
            R.string.ov_leppepress_hva, R.string.ov_leppepress_hvorfor, 10, 3),
        Ovelse("kjeve", R.string.ov_kjeve, Gruppe.KJEVE,
            R.string.ov_kjeve_hva, R.string.ov_kjeve_hvorfor, 8, 5),
        Ovelse("svelg", R.string.ov_svelg, Gruppe.SVELG,
            R.string.ov_svelg_hva, R.string.ov_svelg_hvorfor, 10, 4),
    )

    /** Nøklene til øvelsene i det korte programmet, i rekkefølge. */
    private val KORT_UTVALG = listOf("tungepress", "gane-a", "kinnpress", "kjeve", "svelg")

    /** Øvelsene i valgt program, i den rekkefølgen de skal gjøres. */
    fun steg(program: Program): List<Steg> =
        when (program) {
            // Steps come in KORT_UTVALG order, not list order. A key with no matching exercise is
            // dropped silently rather than failing. Each of the five current steps takes 40 s,
            // plus 5 × 8 s of lead-in, giving 240 s, or 4 minutes.
            Program.KORT -> KORT_UTVALG
                .mapNotNull { nokkel -> ovelser.firstOrNull { it.nokkel == nokkel } }
                .map { Steg(it, it.repetisjoner) }
            // Every exercise, each with its own repetition count.
            Program.FULL -> ovelser.map { Steg(it, it.repetisjoner) }
        }

    /** Omtrentlig varighet i sekunder: øvingstid + [INNLEDNING_SEK] per øvelse. */
    fun varighetSek(program: Program): Int = steg(program).sumOf { it.sekunder + INNLEDNING_SEK }

    /** Varigheten avrundet til hele minutter, minst 1. */
    fun varighetMinutter(program: Program): Int =
        (varighetSek(program) / 60.0).let { kotient -> Math.round(kotient).toInt().coerceAtLeast(1) }

    /** En øvelse i programmet med antall repetisjoner. */
    data class Steg(val ovelse: Ovelse, val repetisjoner: Int) {
        /**
         * For example, 10 repetitions at 4 s each give 40 s. The lead-in time is not included
         * here.
         */
        val sekunder: Int get() = repetisjoner * ovelse.sekunderPerRep
    }

    /** Kroppsdelene øvelsene er gruppert etter. */
    enum class Gruppe(val navnRes: Int, val ikon: String) {
        TUNGE(R.string.tren_gruppe_tunge, "tunge"),
        GANE(R.string.tren_gruppe_gane, "gane"),
        KINN(R.string.tren_gruppe_kinn, "kinn"),
        KJEVE(R.string.tren_gruppe_kjeve, "kjeve"),
        SVELG(R.string.tren_gruppe_svelg, "svelg"),
    }
}
