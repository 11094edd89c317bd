/*
 * Draws one star of the rest rating, filled or outlined, with a content description that names the
 * star's position.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night

@Composable
internal fun StjerneIkon(night: Night, stjerne: Int) {
    // A star is filled when the rating reaches its position, so rating 3 fills stars 1 to 3. A
    // missing rating counts as 0 and fills none.
    val fylt = (night.restRating ?: 0) >= stjerne
    Icon(
        if (fylt) Icons.Filled.Star else Icons.Filled.StarBorder,
        contentDescription = stringResource(R.string.natt_stjerne, stjerne),
        tint = MaterialTheme.colorScheme.secondary,
        modifier = Modifier.size(28.dp),
    )
}
