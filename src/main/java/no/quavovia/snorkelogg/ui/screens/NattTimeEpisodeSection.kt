/*
 * Wraps the episodes that fall within one hour of a night in a titled Seksjon, with the episode
 * count as its subtitle.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Episode
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Seksjon

/** Seksjon med episodane i timen. */
@Composable
internal fun LazyItemScope.NattTimeEpisodeSection(
    epITimen: List<Episode>,
    n: Night,
) {
    Seksjon(
        stringResource(R.string.del_time_episoder),
        undertittel = stringResource(R.string.del_ep_alle_om, epITimen.size),
    ) {
        // EpisodeListItem returns a function, and calling it with the current receiver draws the
        // episode list inside the section body.
        EpisodeListItem(epITimen, n).invoke(this)
    }
}
