/*
 * Lists one night's key values as NokkelVerdi rows in a column, in the order the calls appear. The
 * rows for end time, dB levels, alert count and weight depend on the night's data. Imported nights
 * show a closing note in place of the two dB rows.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import kotlin.math.roundToInt

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format

/** Nøkkelverdiene for en natt: tider, varighet per snorkenivå, dB-nivåer, puff og vekt. */
internal class NattDetaljer(
  private val n: Night,
) { @Composable
operator fun ColumnScope.invoke() {
          NokkelVerdi(
            stringResource(R.string.natt_la_seg),
            verdi = Format.tid(n.startTime)
          )
          // A night with no endTime shows the felles_ingen_dato text instead of a time.
          NokkelVerdi(
            stringResource(R.string.natt_sto_opp),
            verdi = n.endTime?.let { Format.tid(it) } ?: stringResource(R.string.felles_ingen_dato)
          )
          // The four durations are in milliseconds and are shown on every night, even when they
          // are zero.
          NokkelVerdi(stringResource(R.string.natt_stille), verdi = Format.varighetKort(n.quietMs))
          NokkelVerdi(stringResource(R.string.natt_lett_snorking), verdi = Format.varighetKort(n.lightMs))
          NokkelVerdi(stringResource(R.string.natt_hoy_snorking), verdi = Format.varighetKort(n.loudMs))
          NokkelVerdi(stringResource(R.string.natt_episk_snorking), verdi = Format.varighetKort(n.epicMs))
          // Bakgrunnsstøy og snittnivå vises bare for netter som ikke er importert.
          if (!n.erImportert) {
            // roundToInt gives whole decibels, so 41.6 shows as 42 dB.
            NokkelVerdi(stringResource(R.string.natt_bakgrunnsstoy), verdi = "${n.baselineDb.roundToInt()} dB")
            NokkelVerdi(stringResource(R.string.natt_snittnivaa), verdi = "${n.avgDb.roundToInt()} dB")
          }
          // Zero alerts hide the row instead of showing 0.
          if (n.alertCount > 0) NokkelVerdi(stringResource(R.string.natt_puff), verdi = "${n.alertCount}")
          // Weight is optional; null leaves the row out.
          n.weightKg?.let { kg ->
            NokkelVerdi(stringResource(R.string.natt_vekt), verdi = "${Format.enDesimal(kg)} kg")
          }
          // This tests the same flag as the dB block above with the opposite result, so exactly
          // one of the two blocks runs for any night.
          if (n.erImportert) {
            Avstand(12)
            Hjelpetekst(stringResource(R.string.natt_importert_mangler))
          }
}
}
