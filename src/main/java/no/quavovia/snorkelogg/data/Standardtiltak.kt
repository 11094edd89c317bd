/*
 * Builds the built-in remedies and factors as Remedy rows from string resources, and seeds them
 * into an empty remedy table. Names are resolved through the given Context, so they are stored in
 * whatever language that Context has at seeding time.
 */
package no.quavovia.snorkelogg.data

import android.content.Context
import no.quavovia.snorkelogg.R

/** Ferdige tiltak og faktorer. */
object Standardtiltak {

    /**
     * Each Triple is (string resource, icon key, sortOrder). Remedies step by 10 from 10 to 140,
     * while factors start at 200, so every factor's sortOrder is above every remedy's.
     */
    private val tiltakRes = listOf(
        Triple(R.string.std_snorkeskinne, "tenner", 10),
        Triple(R.string.std_nesestrips, "nese", 20),
        Triple(R.string.std_nesespray, "spray", 30),
        Triple(R.string.std_snorkespray, "flaske", 40),
        Triple(R.string.std_nesevidger, "nese", 50),
        Triple(R.string.std_munntape, "tape", 60),
        Triple(R.string.std_sideleie, "side", 70),
        Triple(R.string.std_hevet, "seng", 80),
        Triple(R.string.std_ekstra_pute, "pute", 90),
        Triple(R.string.std_cpap, "maske", 100),
        Triple(R.string.std_nesevask, "dråpe", 110),
        Triple(R.string.std_halspastiller, "pastill", 120),
        Triple(R.string.std_luftfukter, "damp", 130),
        Triple(R.string.std_ovelser, "trening", 140),
    )
    private val faktorerRes = listOf(
        Triple(R.string.std_alkohol, "glass", 200),
        Triple(R.string.std_sen_middag, "mat", 210),
        Triple(R.string.std_tett_nese, "virus", 220),
        Triple(R.string.std_allergi, "pollen", 230),
        Triple(R.string.std_trening_samme_dag, "løping", 240),
        Triple(R.string.std_stress, "hjerne", 250),
        Triple(R.string.std_sovemedisin, "pille", 260),
        Triple(R.string.std_royk, "røyk", 270),
        Triple(R.string.std_varmt, "varme", 280),
        Triple(R.string.std_lite_sovn, "trøtt", 290),
    )

    /**
     * The destructuring maps Triple.first to the name resource, second to icon and third to
     * sortOrder. Every item gets builtIn = true.
     */
    fun tiltak(ctx: Context): List<Remedy> = tiltakRes.map { (res, emoji, p) ->
        Remedy(name = ctx.getString(res), kind = KIND_REMEDY, icon = emoji, builtIn = true, sortOrder = p)
    }
    fun faktorer(ctx: Context): List<Remedy> = faktorerRes.map { (res, emoji, p) ->
        Remedy(name = ctx.getString(res), kind = KIND_FACTOR, icon = emoji, builtIn = true, sortOrder = p)
    }

    /** Legger inn standardlistene bare når tabellen er tom. */
    suspend fun seedHvisTom(ctx: Context, dao: RemedyDao) {
        // Any existing row, built-in or user-made, skips seeding entirely. Otherwise all 24 items
        // are upserted one call at a time.
        if (dao.antall() > 0) return
        (tiltak(ctx) + faktorer(ctx)).forEach { dao.upsert(it) }
    }
}
