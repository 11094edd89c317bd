/*
 * Lists the parts of the night recording that a user can pick. Each part pairs a lookup key with a
 * string-resource title and a filled Material icon. The companion's fra maps a stored key back to
 * its part.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.Bed
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Bloodtype
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.ui.graphics.vector.ImageVector

import no.quavovia.snorkelogg.R

/**
 * De valgbare delene av nattopptaket.
 * [nokkel] er strengen som [fra] slår opp.
 */
enum class Nattdel(
    val nokkel: String,
    @StringRes val tittelRes: Int,
    val ikon: ImageVector,
) {
    /**
     * Keys must stay unique, because fra returns the first entry whose key matches, and any later
     * duplicate could never be found.
     */
    LYD("lyd", R.string.del_lyd, Icons.Filled.VolumeUp),
    EPISODER("episoder", R.string.del_episoder, Icons.Filled.GraphicEq),
    OPPHOLD("opphold", R.string.del_opphold, Icons.Filled.Air),
    STILLING("stilling", R.string.del_stilling, Icons.Filled.Bed),
    PULS("puls", R.string.del_puls, Icons.Filled.MonitorHeart),
    SURSTOFF("surstoff", R.string.del_surstoff, Icons.Filled.Bloodtype),
    FASER("faser", R.string.del_faser, Icons.Filled.Bedtime);

    /**
     * Matching is exact and case-sensitive: fra("puls") gives PULS, while fra("Puls") and
     * fra(null) give null.
     */
    companion object {
        /** Slår en nøkkel tilbake til del; ukjente nøkler gir null. */
        fun fra(nokkel: String?): Nattdel? = entries.firstOrNull { it.nokkel == nokkel }
    }
}
