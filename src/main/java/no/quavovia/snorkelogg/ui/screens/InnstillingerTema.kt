/*
 * Renders a theme settings page that lists every Tema entry as a tappable row with a small colour
 * preview, followed by a note. The selected row comes from Temavalg.tema, collected as state.
 * Tapping a row saves the theme's nokkel in vm.prefs and then calls Temavalg.sett. The flow update
 * makes this list recompose with the new selection. Each preview takes its colours from
 * temaProver(tema), and the list it returns must hold at least four colours.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.Innstillingsside
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.Tema
import no.quavovia.snorkelogg.ui.theme.Temavalg
import no.quavovia.snorkelogg.ui.theme.temaProver
import no.quavovia.snorkelogg.ui.theme.tekstSvak

@Composable
fun TemaInnstillinger(vm: HovedViewModel, tilbake: () -> Unit) {
    // Collection follows the screen's lifecycle. A row counts as selected when its entry equals
    // this value.
    val valgt by Temavalg.tema.collectAsStateWithLifecycle()
    Innstillingsside(stringResource(R.string.tema_tittel), tilbake) {
        item {
            Seksjon(
                stringResource(R.string.tema_velg),
                ikon = Icons.Filled.DarkMode,
                undertittel = stringResource(R.string.tema_velg_om),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(Rom.s)) {
                    Tema.entries.forEach { tema ->
                        Draktrad(tema = tema, valgt = tema == valgt) {
                            // The preference keeps the choice as tema.nokkel, while Temavalg.sett
                            // pushes the new theme into the flow collected above, which is what
                            // moves the selection mark.
                            vm.prefs.tema = tema.nokkel
                            Temavalg.sett(tema)
                        }
                    }
                }
            }
        }
        item { NattbordMerknad() }
    }
}

/** Merknad under temavalget: nattbordet følger ikke temaet. */
@Composable
private fun NattbordMerknad() {
    Hjelpetekst(stringResource(R.string.tema_soveskjerm_alltid_mork))
}

/**
 * A selected row gets a primary tint at 12% alpha, a 1.5dp primary border and a trailing check
 * icon. Other rows get surfaceVariant at 55% alpha and a 1dp outlineVariant border.
 */
@Composable
private fun Draktrad(tema: Tema, valgt: Boolean, onClick: () -> Unit) {
    val f = temaProver(tema)
    val bakgrunn =
        if (valgt) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
        else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
    val ramme = if (valgt) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
    // The row is clipped before the background and click modifiers, so the fill and touch ripple
    // keep the rounded tile corners. Padding comes last, so the padded area is also clickable.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Hjorne.flis))
            .background(bakgrunn)
            .border(if (valgt) 1.5.dp else 1.dp, ramme, RoundedCornerShape(Hjorne.flis))
            .clickable(onClick = onClick)
            .padding(horizontal = Rom.m, vertical = Rom.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Fargeprove(f)
        Spacer(Modifier.width(Rom.m))
        // The weight takes whatever width is left, so the text wraps before it can push the check
        // icon off the right edge.
        Column(Modifier.weight(1f)) {
            Text(stringResource(tema.navnRes), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            Text(stringResource(tema.omRes), style = MaterialTheme.typography.bodySmall, color = tekstSvak)
        }
        if (valgt) Icon(Icons.Filled.Check, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
    }
}

/** Liten forhåndsvisning av temaet, tegnet med de fire første fargene fra temaProver. */
@Composable
private fun Fargeprove(f: List<Color>) {
    // The outer box is filled with f[0], and f[1] to f[3] are drawn inside it. Any list shorter
    // than four colours throws an index error here.
    Box(
        Modifier
            .size(46.dp, 40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(f[0])
    ) {
        // The 6dp padding leaves a 34 by 28dp area. The 11dp bar, the 3dp gap and the 8dp row
        // stack to 22dp, so the layout fits with room to spare.
        Column(Modifier.padding(6.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(11.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(f[1])
            )
            // The two blocks take 16 + 3 + 12 = 31dp, which fits within the 34dp inner width, so
            // neither block is cut off.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                Box(Modifier.size(16.dp, 8.dp).clip(RoundedCornerShape(3.dp)).background(f[2]))
                Box(Modifier.size(12.dp, 8.dp).clip(RoundedCornerShape(3.dp)).background(f[3]))
            }
        }
    }
}
