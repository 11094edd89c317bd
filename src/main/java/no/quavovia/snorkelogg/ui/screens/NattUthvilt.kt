/*
 * Shows the morning rest section, with a subtitle that describes the night's rating and the star
 * row from UthviltRader as its body.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Seksjon

@Composable
internal fun LazyItemScope.NattUthvilt(night: Night, model: HovedViewModel) {
    Seksjon(
        stringResource(R.string.natt_morgen_tittel),
        undertittel = stringResource(
            when (night.restRating) {
                // No rating gets its own text, and ratings 1 to 4 each map to their own text. Any
                // other value, including 5, 0 or anything above 5, uses the fifth text.
                null -> R.string.natt_uthvilt_ikke
                1 -> R.string.natt_uthvilt_1
                2 -> R.string.natt_uthvilt_2
                3 -> R.string.natt_uthvilt_3
                4 -> R.string.natt_uthvilt_4
                else -> R.string.natt_uthvilt_5
            }
        ),
    ) { UthviltRader(model, night) }
}
