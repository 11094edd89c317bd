/*
 * Builds three chip rows: clips per night, clip length in seconds, and retention in days. Each row
 * takes its selected value from its own int state. A tap writes the chosen key first to that
 * state, which redraws the row, and then to the matching prefs field, which stores it.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad

/**
 * «Hvor mye». Tre spørsmål: hvor mange klipp per natt, hvor lange de er, og hvor lenge de beholdes.
 * Hver rad viser det valget som ligger nærmest den lagrede verdien.
 */
@Composable
fun ColumnScope.KlippOmfangSeksjon(
    prefs: Prefs,
    maks: MutableIntState,
    sekunder: MutableIntState,
    dager: MutableIntState,
) {
    // The option keys and the list given to nærmesteInt are the same five numbers. They must be
    // changed together so the selected value can match an offered chip.
    BrikkeRad(
        stringResource(R.string.klipp_maks),
        listOf(5 to "5", 10 to "10", 20 to "20", 30 to "30", 60 to "60"),
        nærmesteInt(maks.intValue, listOf(5, 10, 20, 30, 60)),
        {
            maks.intValue = it
            prefs.maksKlippPerNatt = it
        },
    )
    Avstand(16)
    BrikkeRad(
        stringResource(R.string.klipp_lengde),
        listOf(
            5 to sek(5),
            10 to sek(10),
            15 to sek(15),
            20 to sek(20),
            30 to sek(30),
        ),
        nærmesteInt(sekunder.intValue, listOf(5, 10, 15, 20, 30)),
        {
            sekunder.intValue = it
            prefs.klippSekunder = it
        },
    )
    Avstand(16)
    // Keys are day counts, while the labels come from resources, so 7 shows as a week and 30 as a
    // month. The last argument adds a help text to this row only.
    BrikkeRad(
        stringResource(R.string.klipp_slettes),
        listOf(
            3 to stringResource(R.string.klipp_dager, 3),
            7 to stringResource(R.string.klipp_uke),
            14 to stringResource(R.string.klipp_uker, 2),
            30 to stringResource(R.string.klipp_maaned),
            90 to stringResource(R.string.klipp_maaneder, 3),
        ),
        nærmesteInt(dager.intValue, listOf(3, 7, 14, 30, 90)),
        {
            dager.intValue = it
            prefs.klippOppbevaringDager = it
        },
        stringResource(R.string.klipp_rydd_hjelp),
    )
}
