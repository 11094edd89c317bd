/*
 * Holds four fixed button contents as composable lambdas with a RowScope receiver, so each one can
 * be passed straight into a button's content slot. Two are text-only labels, and two put a filled
 * icon before the text.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.R

/**
 * Row-scoped button contents are held as vals, so each is built once and every caller gets the
 * same instance.
 */
internal object KveldsplanArkKnapper {
  /**
   * Text-only content. The label is resolved from string resources each time it composes, so it
   * follows the current configuration's locale.
   */
  internal val lagre: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.felles_lagre))
  }

  /**
   * This has the same text-only form as lagre, with its own string resource.
   */
  internal val oppdater: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.felles_oppdater))
  }

  /**
   * The icon has no content description because the text beside it already gives the label. The
   * 4.dp spacer keeps the two apart.
   */
  internal val leggTilEgne: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = null,
      modifier = Modifier.size(17.dp),
    )
    Spacer(modifier = Modifier.size(4.dp))
    Text(text = stringResource(id = R.string.kveld_egne))
  }

  /**
   * This uses the same layout as leggTilEgne, with a larger 18.dp icon and an 8.dp gap.
   */
  internal val ferdig: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Check,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.size(8.dp))
    Text(text = stringResource(id = R.string.felles_ferdig))
  }
}
