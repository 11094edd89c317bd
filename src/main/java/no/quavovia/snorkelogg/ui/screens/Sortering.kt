/*
 * Holds the sort choices for the history list; each choice carries only the string-resource id of
 * its label.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.annotation.StringRes

import no.quavovia.snorkelogg.R

/** Sorteringen i historikk-listen. */
internal enum class Sortering(@StringRes val etikettRes: Int) {
    NYESTE(R.string.hist_sort_nyeste),
    VERSTE(R.string.hist_sort_verste),
    BESTE(R.string.hist_sort_beste),
}
