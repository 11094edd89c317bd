/*
 * Lists the sleep sounds, each with a stable string key and string resources for its name and
 * description.
 */
package no.quavovia.snorkelogg.audio

import androidx.annotation.StringRes
import no.quavovia.snorkelogg.R

/**
 * Lyd appen kan spille ved innsovning.
 */
enum class Innsovningslyd(val nokkel: String, @StringRes val navnRes: Int, @StringRes val beskrivelseRes: Int) {
    AV("av", R.string.lyd_av, R.string.lyd_av_om),
    HVIT("hvit", R.string.lyd_hvit, R.string.lyd_hvit_om),
    ROSA("rosa", R.string.lyd_rosa, R.string.lyd_rosa_om),
    BRUN("brun", R.string.lyd_brun, R.string.lyd_brun_om),
    REGN("regn", R.string.lyd_regn, R.string.lyd_regn_om),
    VIFTE("vifte", R.string.lyd_vifte, R.string.lyd_vifte_om),
    ;

    companion object {
        /**
         * Looks up an entry by its key; any unmatched key falls back to AV instead of failing.
         */
        fun fra(nokkel: String): Innsovningslyd =
            entries.firstOrNull { it.nokkel == nokkel } ?: AV
    }
}
