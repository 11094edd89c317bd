/*
 * Shows three key-value rows from one saturation finding: the number of drops, the drops per hour
 * to one decimal, and the number of points. A gap and a help text follow.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.NokkelVerdi
import no.quavovia.snorkelogg.util.Format
import no.quavovia.snorkelogg.util.Nattdetaljer

/**
 * Only fallPerTime goes through Format.enDesimal. The counts are shown with a plain toString, and
 * the points row uses the del_puls_punkter label.
 */
internal fun surstoffdelFall(
    funn: Nattdetaljer.Metningsfunn,
): @Composable ColumnScope.() -> Unit = {
    NokkelVerdi(
        tekst = stringResource(R.string.del_surstoff_fall_antall),
        verdi = funn.fall.toString(),
    )
    NokkelVerdi(
        tekst = stringResource(R.string.del_surstoff_fall_per_time),
        verdi = Format.enDesimal(funn.fallPerTime),
    )
    NokkelVerdi(
        tekst = stringResource(R.string.del_puls_punkter),
        verdi = funn.punkter.toString(),
    )
    Avstand(10)
    Hjelpetekst(stringResource(R.string.del_surstoff_fall_hjelp))
}
