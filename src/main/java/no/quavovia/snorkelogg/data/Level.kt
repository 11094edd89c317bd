/*
 * Integer snoring levels 0 to 3 and the display string resource for each.
 */
package no.quavovia.snorkelogg.data

import androidx.annotation.StringRes
import no.quavovia.snorkelogg.R

// Nivåer.
object Level {
    const val QUIET = 0
    const val LIGHT = 1
    const val LOUD = 2
    const val EPIC = 3

    /**
     * Any value other than 1, 2 or 3 gets the quiet label.
     */
    @StringRes fun navnRes(level: Int): Int = when (level) {
        LIGHT -> R.string.nivaa_lett
        LOUD -> R.string.nivaa_hoy
        EPIC -> R.string.nivaa_episk
        else -> R.string.nivaa_stille
    }
}
