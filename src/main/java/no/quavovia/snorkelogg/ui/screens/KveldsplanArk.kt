/*
 * Shows a modal bottom sheet where the user picks which entries from the view model's list go into
 * tonight's plan. Entries are split by their kind string into two chip groups. Each chip's
 * selected state is read from the collected set of picked ids, and each tap goes back to the view
 * model to toggle that id, so the sheet holds no selection state of its own. Buttons below ask the
 * view model to copy last night's picks or clear the plan, and a line shows how many are picked.
 * Closing goes through the caller's callbacks: the sheet's own dismissal calls avvis, while the
 * buttons call lukk.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.Hjelpetekst
import no.quavovia.snorkelogg.ui.components.IkonFor
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.tekstSvak

/**
 * The buttons call lukk and the sheet's own dismissal calls avvis, so the caller can handle the
 * two differently; aapneTiltak is called only from the add-your-own button.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun KveldsplanArk(
    vm: HovedViewModel,
    tilstand: SheetState,
    lukk: () -> Unit,
    avvis: () -> Unit,
    aapneTiltak: () -> Unit,
) {
    // Both flows are collected with lifecycle awareness, so the sheet recomposes whenever the
    // entry list or the picked ids change.
    val tiltak by vm.tiltak.collectAsStateWithLifecycle()
    val plukket by vm.plukketForIKveld.collectAsStateWithLifecycle()

    ModalBottomSheet(
        onDismissRequest = avvis,
        sheetState = tilstand,
        containerColor = MaterialTheme.colorScheme.surface,
        scrimColor = MaterialTheme.colorScheme.scrim,
    ) {
        // The height cap keeps a long list from growing the sheet past 620.dp; the rest scrolls,
        // and because padding comes after verticalScroll it is applied inside the scrolled
        // content.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 620.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Rom.xl),
        ) {
            Text(stringResource(R.string.kveld_tittel), style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
            Avstand(6)
            Hjelpetekst(stringResource(R.string.kveld_hjelp))
            Avstand(18)

            // Entries whose kind is neither "tiltak" nor "faktor" show up in no group, and an
            // empty group hides its heading as well as its chips.
            val tiltakListe = tiltak.filter { it.kind == "tiltak" }
            if (tiltakListe.isNotEmpty()) {
                Text(stringResource(R.string.kveld_tiltak), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
                Avstand(10)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Rom.s),
                    verticalArrangement = Arrangement.spacedBy(Rom.s),
                ) { TiltakBrikker(tiltakListe, vm, plukket) }
            }

            val faktorListe = tiltak.filter { it.kind == "faktor" }
            if (faktorListe.isNotEmpty()) {
                // This gap sits inside the condition, so it only appears when the faktor group is
                // shown.
                Avstand(22)
                Text(stringResource(R.string.kveld_faktor_tittel), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
                Avstand(4)
                Hjelpetekst(stringResource(R.string.kveld_faktor_hjelp))
                Avstand(10)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Rom.s),
                    verticalArrangement = Arrangement.spacedBy(Rom.s),
                ) { FaktorBrikker(faktorListe, vm, plukket) }
            }

            Avstand(20)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { vm.plukkSomForrigeNatt() }) { PlukkForrigeNattInnhold() }
                // Reset is enabled only while at least one id is picked; the copy-last-night
                // button has no such guard.
                TextButton(onClick = { vm.nullstillKveldensPlan() }, enabled = plukket.isNotEmpty()) { NullstillInnhold() }
                // The weighted spacer takes the leftover width and pushes the add-your-own button
                // to the right end of the row.
                Spacer(Modifier.weight(1f))
                // lukk runs before aapneTiltak, so the sheet is asked to close before the other
                // screen is opened.
                TextButton(onClick = {
                    lukk()
                    aapneTiltak()
                }) { LeggTilEgneInnhold() }
            }
            Avstand(4)
            // With three picked ids, kveld_valgt is formatted with 3; with an empty set,
            // kveld_ingenting is shown instead.
            Text(
                if (plukket.isEmpty()) stringResource(R.string.kveld_ingenting)
                else stringResource(R.string.kveld_valgt, plukket.size),
                style = MaterialTheme.typography.bodySmall,
                color = tekstSvak,
            )
            Avstand(14)
            // The done button only calls lukk, because every chip tap has already been sent to the
            // view model and there is nothing left to save here.
            Button(onClick = lukk, modifier = Modifier.fillMaxWidth()) { LukkInnhold() }
            Spacer(Modifier.height(Rom.xxl))
        }
    }
}

/** En brikke per tiltak; et trykk tar det med i kveldens plan eller ut av den. */
@Composable
private fun TiltakBrikker(liste: List<Remedy>, vm: HovedViewModel, plukket: Set<Long>) =
    Brikker(liste, vm, plukket, MaterialTheme.colorScheme.primary)

/** Som [TiltakBrikker], i faktorenes farge. */
@Composable
private fun FaktorBrikker(liste: List<Remedy>, vm: HovedViewModel, plukket: Set<Long>) =
    Brikker(liste, vm, plukket, MaterialTheme.colorScheme.secondary)

/**
 * Draws one FilterChip per entry, selected when its id is in plukket, and each tap calls
 * vekslTiltakIKveld with that id. The farge colour tints the icon and the selected label, and a
 * copy of it at alpha 0.22 fills the selected chip.
 */
@Composable
private fun Brikker(liste: List<Remedy>, vm: HovedViewModel, plukket: Set<Long>, farge: Color) {
    liste.forEach { r ->
        FilterChip(
            selected = r.id in plukket,
            onClick = { vm.vekslTiltakIKveld(r.id) },
            label = { Text(r.name) },
            leadingIcon = { IkonFor(r.icon, Modifier.size(18.dp), farge) },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = farge.copy(alpha = 0.22f),
                selectedLabelColor = farge,
            ),
        )
    }
}

@Composable
private fun RowScope.PlukkForrigeNattInnhold() = Text(stringResource(R.string.kveld_som_igaar))

@Composable
private fun RowScope.NullstillInnhold() = Text(stringResource(R.string.kveld_nullstill))

/** «Legg til egne»: lukker arket og åpner tiltakene. */
@Composable
private fun RowScope.LeggTilEgneInnhold() = KveldsplanArkKnapper.leggTilEgne(this)

/**
 * Like LeggTilEgneInnhold, it hands the row scope to KveldsplanArkKnapper as the receiver.
 */
@Composable
private fun RowScope.LukkInnhold() = KveldsplanArkKnapper.ferdig(this)
