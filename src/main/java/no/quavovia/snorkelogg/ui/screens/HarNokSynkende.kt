package no.quavovia.snorkelogg.ui.screens

import java.util.Comparator
import no.quavovia.snorkelogg.data.RemedyEffect

/** Effekter med nok data først, deretter de uten. */
class HarNokSynkende<T> : Comparator<RemedyEffect> {
    /**
     * The arguments are swapped, so true sorts before false. Equal flags give 0.
     */
    override fun compare(a: RemedyEffect, b: RemedyEffect): Int = b.harNokData.compareTo(a.harNokData)
}
