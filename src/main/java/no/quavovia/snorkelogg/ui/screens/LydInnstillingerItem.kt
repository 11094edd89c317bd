/*
 * Builds the sleep-sound settings as lazy list sections. The class offers the available sounds as
 * chips, shows a description for the chosen one and has a preview button that starts or stops
 * playback. The top-level extension function sets how long the sound plays and at what volume.
 * Every choice is written both to a caller-owned mutable state and to Prefs, so the screen and the
 * stored settings change together. The preview reads the volume state at the moment of the click,
 * so if the caller passes the same volume state to both sections, slider changes affect the next
 * preview.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Innsovningslyd
import no.quavovia.snorkelogg.audio.Lydspiller
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.BrikkeRad
import no.quavovia.snorkelogg.ui.components.HandlingRad
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.components.SkyvRad

/**
 * The caller creates and owns the three mutable states. This class only reads and writes them, so
 * other composables that hold the same states see its changes.
 */
internal class LydInnstillingerItem(
    private val lydspiller: Lydspiller,
    private val prefs: Prefs,
    private val kanLytte: Boolean,
    private val valgtLyd: MutableState<String>,
    private val spiller: MutableState<Boolean>,
    private val volum: MutableFloatState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Seksjon(
            tittel = stringResource(R.string.lyd_seksjon),
            innhold = {
                Hjelpetekst(
                    stringResource(R.string.lyd_hjelp)
                )
                Avstand(14)
                BrikkeRad(
                    null,
                    valg = Innsovningslyd.entries.map {
                        // Each entry's nokkel becomes the chip value that is stored in valgtLyd
                        // and Prefs. Its name resource supplies the visible label.
                        it.nokkel to stringResource(
                            it.navnRes
                        )
                    },
                    valgt = valgtLyd.value,
                    onVelg = { lyd: String ->
                        stoppLyd(lydspiller, spiller)
                        valgtLyd.value = lyd
                        prefs.innsovningLyd = lyd
                    }
                )
                // "av" means no sleep sound is selected
                if (valgtLyd.value != "av") {
                    // The description and preview row appear only for a real sound.
                    // Innsovningslyd.fra turns the stored key back into an entry so its
                    // description resource can be looked up.
                    Avstand(10)
                    Hjelpetekst(
                        stringResource(Innsovningslyd.fra(valgtLyd.value).beskrivelseRes)
                    )
                    Avstand(14)
                    val hor = stringResource(
                        R.string.lyd_hor
                    )
                    // The help text is picked by kanLytte, the same flag that enables the button.
                    // A disabled button therefore always comes with the text that matches that
                    // case.
                    val horHjelp = stringResource(
                        if (kanLytte) {
                            R.string.lyd_hor_under
                        } else {
                            R.string.lyd_hor_ikke
                        }
                    )
                    HandlingRad(
                        hor,
                        {
                            OutlinedButton(
                                onClick = {
                                    if (spiller.value) {
                                        // While a preview is playing, the same button stops it.
                                        // The spiller state is passed along with the player.
                                        stoppLyd(lydspiller, spiller)
                                    } else {
                                        // spiller is set to true before playback starts, so the
                                        // icon and label switch to stop on the next recomposition.
                                        spiller.value = true
                                        lydspiller.start(
                                            Innsovningslyd.fra(valgtLyd.value),
                                            volum.floatValue,
                                            30,
                                            4,
                                        ) {
                                            // This completion callback resets spiller when
                                            // playback finishes on its own, so the button returns
                                            // to its play form.
                                            spiller.value = false
                                        }
                                    }
                                },
                                enabled = kanLytte,
                                content = {
                                    Icon(
                                        imageVector = if (spiller.value) {
                                            // The icon and the label both depend on spiller, so
                                            // they always switch together.
                                            Icons.Filled.Stop
                                        } else {
                                            Icons.Filled.PlayArrow
                                        },
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp)
                                    )
                                    Spacer(
                                        modifier = Modifier.size(6.dp)
                                    )
                                    Text(
                                        text = stringResource(
                                            if (spiller.value) {
                                                R.string.felles_stopp
                                            } else {
                                                R.string.lyd_hor_knapp
                                            }
                                        )
                                    )
                                }
                            )
                        },
                        horHjelp
                    )
                }
            }
        )
    }

}

/**
 * This top-level overload is separate from the class of the same name and handles playback length
 * and volume.
 */
@Composable
internal fun LazyItemScope.LydInnstillingerItem(
    prefs: Prefs,
    minutter: MutableIntState,
    volum: MutableFloatState
) {
    Seksjon(tittel = stringResource(R.string.lyd_lengde_tittel)) {
        // The 60- and 90-minute choices are labelled in hours through timer(1.0) and timer(1.5);
        // the others use min. The list passed to nærmesteInt repeats these keys, so changing one
        // list without the other can leave the selected value outside the offered chips.
        BrikkeRad(
            tittel = stringResource(R.string.lyd_spiller_i),
            valg = listOf(10 to min(10), 15 to min(15), 20 to min(20),
                30 to min(30), 45 to min(45), 60 to timer(1.0), 90 to timer(1.5)),
            valgt = nærmesteInt(minutter.intValue, listOf(10, 15, 20, 30, 45, 60, 90)),
            onVelg = { minutter.intValue = it; prefs.innsovningMinutter = it }
        )
        Avstand(18)
        // The range keeps volume between 0.05 and 1, so it never reaches zero. The label
        // multiplies by 100 and rounds, so 0.375 shows as 38 % and 0.05 as 5 %.
        SkyvRad(
            tittel = stringResource(R.string.lyd_volum),
            verdiLabel = "${(volum.floatValue * 100).roundToInt()} %",
            verdi = volum.floatValue,
            område = 0.05f..1f,
            onEndring = { volum.floatValue = it; prefs.innsovningVolum = it },
            hjelp = stringResource(R.string.lyd_volum_hjelp)
        )
    }
}
