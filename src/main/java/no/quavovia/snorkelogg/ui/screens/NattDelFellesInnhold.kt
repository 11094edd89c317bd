/*
 * Holds reusable composable lambdas for list items and column bodies: help texts, empty states, an
 * explanation card and a section header. The receiver type decides where each one fits.
 * LazyItemScope values stand alone as a lazy list item body, and ColumnScope values go into slots
 * such as a card body or section content. Some are built from others: oppholdForklaringKort wraps
 * oppholdForklaring, and alleOppholdOverskrift passes alleOppholdHjelp as its content, so one
 * instance of each inner lambda is shared.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Air
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.Tomtilstand

/**
 * Shared list-item and column content. Each lambda is built once, when the object is first used,
 * and reused after that.
 */
internal object NattDelFellesInnhold {
  /**
   * Help text as a lazy-list item. Like tomt and ingenOpphold, it is meant to be a whole item body
   * on its own.
   */
  internal val ikkeFunnet: @Composable LazyItemScope.() -> Unit = {
    Hjelpetekst(tekst = stringResource(id = R.string.natt_ikke_funnet))
  }

  /**
   * This delegates wholly to Tomt, so the empty look is defined there and not here.
   */
  internal val tomt: @Composable LazyItemScope.() -> Unit = {
    Tomt()
  }

  /**
   * It is column-scoped, so it fits slots that take a ColumnScope body rather than being used as a
   * list item.
   */
  internal val episodeHjelp: @Composable ColumnScope.() -> Unit = {
    Hjelpetekst(tekst = stringResource(id = R.string.del_ep_alle_hjelp))
  }

  /**
   * The heading is drawn in onSurface above the help text, with Avstand(10) between them.
   */
  internal val oppholdForklaring: @Composable ColumnScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.del_opphold_hva),
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurface,
    )
    Avstand(10)
    Hjelpetekst(tekst = stringResource(id = R.string.natt_pauser_hjelp))
  }

  /**
   * The card body is the single oppholdForklaring instance, read when this item composes.
   */
  internal val oppholdForklaringKort: @Composable LazyItemScope.() -> Unit = {
    Kort(content = oppholdForklaring)
  }

  /**
   * An empty state built from two string resources and the filled Air icon.
   */
  internal val ingenOpphold: @Composable LazyItemScope.() -> Unit = {
    Tomtilstand(
      tittel = stringResource(id = R.string.del_opphold_ingen_tittel),
      tekst = stringResource(id = R.string.del_opphold_ingen_tekst),
      ikon = Icons.Filled.Air,
    )
  }

  internal val alleOppholdHjelp: @Composable ColumnScope.() -> Unit = {
    Hjelpetekst(tekst = stringResource(id = R.string.del_opphold_alle_hjelp))
  }

  /**
   * The action slot takes the shared alleOppholdHjelp instance instead of a new lambda on each
   * composition.
   */
  internal val alleOppholdOverskrift: @Composable LazyItemScope.() -> Unit = {
    Seksjon(
      tittel = stringResource(id = R.string.del_opphold_alle),
      undertittel = stringResource(id = R.string.del_opphold_alle_om),
      innhold = alleOppholdHjelp,
    )
  }
}
