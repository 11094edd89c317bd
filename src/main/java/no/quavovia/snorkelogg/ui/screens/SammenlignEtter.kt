/*
 * Orders effects by a given comparator and breaks ties by comparing changePercent in ascending
 * order.
 */
package no.quavovia.snorkelogg.ui.screens

import java.util.Comparator
import kotlin.comparisons.compareValues
import no.quavovia.snorkelogg.data.RemedyEffect

class SammenlignEtter<T>(private val thenBy: Comparator<RemedyEffect>) : Comparator<RemedyEffect> {
    override fun compare(a: RemedyEffect, b: RemedyEffect): Int {
        val først = thenBy.compare(a, b)
        // Only a zero result from thenBy falls through to the percent tie-break.
        if (først != 0) return først
        return compareValues(a.changePercent, b.changePercent)
    }
}
