/*
 * Orders episodes by peakDb descending, so the loudest comes first.
 */
package no.quavovia.snorkelogg.ui.screens

import no.quavovia.snorkelogg.data.Episode

internal class EpisodePeakDbSynkende : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = compareValues(b.peakDb, a.peakDb)
}
