/*
 * Turns a list of logged nights and per-remedy effect figures into short localized observations
 * for the user. finn sorts the nights by start time, then runs a fixed series of independent
 * checks, each adding one Observasjon when its minimum amount of data and its effect size are both
 * met. The second Observasjon argument is true for improvements, false for worsening findings and
 * null for the two neutral messages. The statistics, sleeping-position, breathing-pause and
 * formatting work is delegated to Statistikk, Sovestilling, Pusteopphold and Format, and the
 * output keeps the order of the checks.
 */
package no.quavovia.snorkelogg.util

import android.content.Context
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.KIND_FACTOR
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.RemedyEffect

/**
 * Enkle, jordnære setninger om hva nettene peker mot. Ingenting kalles
 * årsak — det er korrelasjoner fra én person.
 */
object Innsikt {

    /**
     * Input lists are not changed, because sortedBy returns a new list, so callers may pass nights
     * in any order.
     */
    fun finn(ctx: Context, netter: List<Night>, effekter: List<RemedyEffect>): List<Observasjon> {
        val ut = mutableListOf<Observasjon>()
        val nå = netter.sortedBy { it.startTime }
        // Under three nights only the "too few" message is returned, and even the remedy checks
        // are skipped.
        if (nå.size < 3) {
            ut.add(
                Observasjon(
                    ctx.getString(R.string.innsikt_for_faa),
                    null
                )
            )
            return ut
        }

        // 1) Trend: er siste tredjedel av nettene bedre eller verre enn den første?
        if (nå.size >= 9) {
            // Integer division: with 10 nights tredel is 3, so nights 1–3 are compared with nights
            // 8–10 and the middle four are ignored.
            val tredel = nå.size / 3
            val forste = nå.take(tredel).map { it.snoreScore }.average()
            val siste = nå.takeLast(tredel).map { it.snoreScore }.average()
            // Requiring a first-third average above 0.5 keeps the percentage below from dividing
            // by zero or blowing up on a tiny baseline.
            if (forste > 0.5) {
                // With first 4.0 and last 3.0 this gives -25, reported as 25 % better; any change
                // inside ±10 % adds nothing.
                val endring = (siste - forste) / forste * 100.0
                if (abs(endring) >= 10) {
                    ut.add(if (endring < 0)
                        Observasjon(ctx.getString(R.string.innsikt_bedre, abs(endring).roundToInt()), true)
                    else
                        Observasjon(ctx.getString(R.string.innsikt_verre, endring.roundToInt()), false)
                    )
                }
            }
        }

        // 2) Ukedag som skiller seg ut.
        if (nå.size >= 14) {
            val verst = Statistikk.versteUkedag(nå)
            if (verst != null) {
                // The pair holds the standout weekday and the remaining days, and each average is
                // printed with one decimal.
                val (dagen, resten) = verst
                ut.add(
                    Observasjon(
                        ctx.getString(
                            R.string.innsikt_ukedag,
                            Statistikk.dagNavn(dagen.dagNr).lowercase(Locale.ROOT),
                            Format.enDesimal(dagen.snitt),
                            Format.enDesimal(resten.snitt)
                        ),
                        false
                    )
                )
            }
        }

        // 3) Leggetid: vises kun når sammenhengen er tydelig.
        // Medianene er minutter etter kl. 18, derav + 1080.
        val leggetid = Statistikk.leggetidsfunn(nå)
        // A finding that exists but is not marked erTydelig is deliberately not shown.
        if (leggetid != null && leggetid.erTydelig) {
            ut.add(
                Observasjon(
                    ctx.getString(
                        R.string.innsikt_leggetid,
                        Format.klokkeslett(leggetid.senMedian + 1080),
                        leggetid.endringProsent.roundToInt(),
                        Format.klokkeslett(leggetid.tidligMedian + 1080)
                    ),
                    false
                )
            )
        }

        // 4) Tiltaket som ser ut til å virke best.
        effekter.filter { it.harNokData && it.remedy.kind != KIND_FACTOR }
            .minByOrNull { it.changePercent }
            ?.takeIf { it.changePercent <= -10.0 }?.let { best ->
                ut.add(
                    Observasjon(
                        ctx.getString(
                            R.string.innsikt_hjelper,
                            best.remedy.name,
                            abs(best.changePercent).roundToInt(),
                            best.nightsWith
                        ),
                        true
                    )
                )
            }

        // 5) Faktor som ser ut til å gi mest snorking.
        effekter.filter { it.harNokData && it.remedy.kind == KIND_FACTOR }
            .maxByOrNull { it.changePercent }
            ?.takeIf { it.changePercent >= 15.0 }?.let { worst ->
                ut.add(
                    Observasjon(
                        ctx.getString(
                            R.string.innsikt_faktor,
                            worst.remedy.name,
                            worst.changePercent.roundToInt(),
                            worst.nightsWith
                        ),
                        false
                    )
                )
            }

        // 6) Vekt mot snorking (kun netter med registrert vekt over 30 kg).
        val medVekt = nå.filter { (it.weightKg ?: 0.0) > 30.0 }
        if (medVekt.size >= 10) {
            // Nights without a weight became 0.0 in the filter and were dropped, so the non-null
            // assertions only see weights above 30 kg.
            val r = korrelasjon(medVekt.map { it.weightKg!! }, medVekt.map { it.snoreScore })
            // Only a positive correlation is reported, so heavier weight paired with less snoring
            // gives no message.
            if (r >= 0.4) ut.add(Observasjon(ctx.getString(R.string.innsikt_vekt), false))
        }

        // 7) Og for hvor uthvilt man følte seg (morgenspørsmålet).
        val medUthvilt = nå.filter { it.restRating != null }
        if (medUthvilt.size >= 8) {
            val r = korrelasjon(medUthvilt.map { it.restRating!!.toDouble() }, medUthvilt.map { it.snoreScore })
            // A negative r means louder nights go with lower rest ratings; at least eight rated
            // nights and r at or below -0.35 are needed.
            if (r <= -0.35) ut.add(Observasjon(ctx.getString(R.string.innsikt_uthvilt), false))
        }

        // 8) Ryggleie: er snorkingen posisjonsavhengig?
        val medStilling = nå.filter { it.harStillingsdata }
        // ryggfunn is only called with nights that have position data, and never with an empty
        // list.
        if (medStilling.isNotEmpty()) {
            val rygg = Sovestilling.ryggfunn(medStilling)
            if (rygg.erPosisjonsavhengig) {
                ut.add(
                    Observasjon(
                        ctx.getString(
                            R.string.innsikt_rygg,
                            Format.enDesimal(rygg.ganger),
                            medStilling.size
                        ),
                        false
                    )
                )
            }
        }

        // 9) Antatte pusteopphold, bare for egne målinger (ikke importerte).
        val egne = nå.filter { !it.erImportert }
        val medPauser = egne.count { Pusteopphold.erMange(it) }
        // All three conditions must hold: 3 of 5 own nights (0.6) passes, while 3 of 7 (about
        // 0.43) fails on the ratio.
        if (medPauser >= 3 && egne.size >= 5 && medPauser.toDouble() / egne.size >= 0.5) {
            ut.add(
                Observasjon(
                    ctx.getString(R.string.innsikt_pauser, medPauser, egne.size),
                    false
                )
            )
        }

        // 10) Korte vs lange netter (under 6 t vs minst 7 t).
        val korte = nå.filter { it.durationMs < 6 * 3_600_000L }
        // Nights from 6 up to 7 hours fall in neither group and do not affect this comparison.
        val lange = nå.filter { it.durationMs >= 7 * 3_600_000L }
        if (korte.size >= 4 && lange.size >= 4) {
            val a = korte.map { it.snoreScore }.average()
            val b = lange.map { it.snoreScore }.average()
            // Short nights must average more than 25 % above long ones: with a long-night average
            // of 2.0, the short nights must exceed 2.5.
            if (a > b * 1.25) {
                ut.add(Observasjon(ctx.getString(R.string.innsikt_kort_natt), false))
            }
        }

        // 11) Rolig-rekken, sammenlignet med den beste rekken så langt.
        val rekke = Statistikk.rekkeUnder(nå)
        // A current streak that equals or beats the best streak so far gets the "best ever"
        // wording; otherwise both counts are shown.
        if (rekke >= 3) {
            val best = Statistikk.besteRekke(nå)
            ut.add(
                Observasjon(
                    if (rekke >= best) ctx.getString(R.string.innsikt_rekke_beste, rekke)
                    else ctx.getString(R.string.innsikt_rekke, rekke, best),
                    true
                )
            )
        }

        // This fallback means at least one observation is always returned.
        if (ut.isEmpty()) ut.add(Observasjon(ctx.getString(R.string.innsikt_ingen), null))
        return ut
    }

    private fun korrelasjon(x: List<Double>, y: List<Double>) = Statistikk.korrelasjon(x, y)
}
