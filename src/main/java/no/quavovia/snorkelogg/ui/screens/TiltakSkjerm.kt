/*
 * Lists the remedies from the view model in two sections by kind, and lets the user toggle,
 * delete, add or edit them. Data flows from vm.alleTiltak into the list, and rows write back at
 * once through lagreTiltak and slettTiltak. Tapping a row or the add button sets redigerer and
 * opens TiltakDialog. The dialog keeps its own field state, builds a Remedy on save, passes it to
 * lagreTiltak and closes. Nothing here edits the list itself; it only redraws from the collected
 * flow.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand
import no.quavovia.snorkelogg.ui.components.IkonSirkel
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.components.Seksjon
import no.quavovia.snorkelogg.ui.theme.tekstSvak

/**
 * State lives here, not in the view model: redigerer picks the entry to edit, and nyDialog shows
 * the dialog. Both use plain remember, so an open dialog does not survive a configuration change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TiltakSkjerm(vm: HovedViewModel, tilbake: () -> Unit) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // list keeps its last value while in the background.
    val alle by vm.alleTiltak.collectAsStateWithLifecycle()
    // Null means the dialog creates a new entry. The add button resets it so an earlier edit
    // target is not reused.
    var redigerer by remember { mutableStateOf<Remedy?>(null) }
    // This is kept separate from redigerer because null there already means a new entry, so it
    // cannot also mean closed.
    var nyDialog by remember { mutableStateOf(false) }

    // The scaffold and its top bar both use a transparent container, so whatever is drawn beneath
    // this screen stays visible.
    Scaffold(
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text("Tiltak og symptomer") },
                navigationIcon = {
                    IconButton(onClick = tilbake) {
                        // With a null content description, the back arrow has no spoken label of
                        // its own.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { redigerer = null; nyDialog = true }) {
                Icon(Icons.Default.Add, "Legg til")
            }
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A small gap so the first section heading does not sit flush against the top bar.
            item { Spacer(Modifier.height(4.dp)) }
            item { Seksjon("Tiltak") }
            // Rows are split by exact kind string, so a remedy whose kind is neither "tiltak" nor
            // "faktor" appears in neither section. Each remedy lands in at most one section, so
            // ids stay unique as list keys.
            items(alle.filter { it.kind == "tiltak" }, key = { it.id }) { r ->
                TiltakRad(r, vm, onClick = { redigerer = r; nyDialog = true })
            }
            item { Seksjon("Symptomer og faktorer") }
            // Keying by id lets the lazy list keep each row's composition with its remedy when
            // entries are added, removed or reordered.
            items(alle.filter { it.kind == "faktor" }, key = { it.id }) { r ->
                TiltakRad(r, vm, onClick = { redigerer = r; nyDialog = true })
            }
            // Bottom space keeps the last row from sitting under the floating action button.
            item { Spacer(Modifier.height(80.dp)) }
        }
    }

    if (nyDialog) {
        // The dialog leaves composition whenever nyDialog is false, so its remembered fields start
        // fresh from `redigerer` each time it opens.
        TiltakDialog(
            eksisterende = redigerer,
            lukk = { nyDialog = false },
            lagre = { vm.lagreTiltak(it); nyDialog = false },
        )
    }
}

/**
 * Renders one remedy as a clickable card. The switch and delete button take their own taps, so
 * tapping them does not open the edit dialog.
 */
@Composable
internal fun TiltakRad(r: Remedy, vm: HovedViewModel, onClick: () -> Unit) {
    Kort(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The circle's highlight flag is driven by active here, so inactive remedies show
            // unhighlighted.
            IkonSirkel(r.icon, r.active, 40)
            Spacer(Modifier.size(12.dp))
            // weight(1f) gives the text the width left over after the icon, switch and button, so
            // long names wrap instead of pushing those controls off the row.
            Column(Modifier.weight(1f)) {
                Text(r.name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
                // Whitespace-only notes are hidden, the same way blank notes are saved as null.
                if (!r.note.isNullOrBlank()) {
                    Text(r.note, style = MaterialTheme.typography.bodySmall, color = tekstSvak)
                }
            }
            // Toggling saves at once through the view model with only `active` changed. There is
            // no local pending state.
            Switch(r.active, onCheckedChange = { vm.lagreTiltak(r.copy(active = it)) })
            // Only user-created entries can be deleted, and deletion happens immediately without
            // confirmation.
            if (!r.builtIn) {
                // The row keeps no state of its own, so it disappears only once alleTiltak stops
                // containing this id.
                IconButton(onClick = { vm.slettTiltak(r.id) }) {
                    Icon(Icons.Default.Delete, "Slett", tint = androidx.compose.ui.graphics.Color(0xFFB71C1C))
                }
            }
        }
    }
}

/**
 * Serves both create and edit. The fields are seeded once, when the dialog enters composition, so
 * a change to eksisterende while it is open does not refill them.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TiltakDialog(eksisterende: Remedy?, lukk: () -> Unit, lagre: (Remedy) -> Unit) {
    // Example: a new entry with the name "  Pute " and nothing else touched saves name "Pute",
    // kind "tiltak", icon "star", note null, builtIn false and sortOrder 500.
    var name by remember { mutableStateOf(eksisterende?.name.orEmpty()) }
    // A null note shows as an empty field. On save, empty or whitespace-only text goes back to
    // null.
    var note by remember { mutableStateOf(eksisterende?.note.orEmpty()) }
    // A new entry starts with the "star" icon until another is picked.
    val ikonState = remember { mutableStateOf(eksisterende?.icon ?: "star") }
    // icon delegates to the state object handed to TiltakIkonvelger, so a pick made there is what
    // the confirm button saves.
    var icon by ikonState
    // Any kind other than "faktor", including a new entry with no kind, starts on the "tiltak"
    // chip.
    var isFaktor by remember { mutableStateOf(eksisterende?.kind == "faktor") }

    // Editing copies the existing entry, so its id, builtIn, sortOrder and active survive. A new
    // entry starts as non-built-in with sortOrder 500. Save is enabled only for a non-blank name,
    // and a blank note is stored as null.
    AlertDialog(
        onDismissRequest = lukk,
        confirmButton = {
            TextButton(
                onClick = {
                    lagre(
                        (
                            eksisterende ?: Remedy(
                                name = name,
                                kind = if (isFaktor) "faktor" else "tiltak",
                                icon = icon,
                                builtIn = false,
                                sortOrder = 500,
                            )
                        ).copy(
                            name = name.trim(),
                            icon = icon,
                            note = note.trim().ifBlank { null },
                            // Built-in entries keep their kind
                            kind = if (eksisterende?.builtIn == true) eksisterende.kind else if (isFaktor) "faktor" else "tiltak",
                        ),
                    )
                },
                enabled = name.isNotBlank(),
            ) { Text("Lagre") }
        },
        dismissButton = { TextButton(onClick = lukk) { Text("Avbryt") } },
        title = { Text(stringResource(if (eksisterende == null) R.string.tiltak_nytt else R.string.tiltak_rediger)) },
        text = {
            Column {
                // Lagre stays disabled while this field is blank or whitespace-only, and the saved
                // name is trimmed.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Navn") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Avstand(8)
                // The note entered here is what TiltakRad shows under the name when it is not
                // blank.
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text("Notat (valgfritt)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Avstand(10)
                // Built-in entries get no kind chips, which matches the save logic that keeps
                // their stored kind.
                if (eksisterende == null || !eksisterende.builtIn) {
                    // The two chips act as a radio pair over one boolean, so exactly one is
                    // selected at any time.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        FilterChip(
                            selected = !isFaktor,
                            onClick = { isFaktor = false },
                            label = { Text("Tiltak") },
                        )
                        Spacer(Modifier.size(8.dp))
                        FilterChip(
                            selected = isFaktor,
                            onClick = { isFaktor = true },
                            label = { Text("Symptom/faktor") },
                        )
                    }
                    Avstand(10)
                }
                Text(stringResource(R.string.tiltak_ikon), style = MaterialTheme.typography.labelSmall, color = tekstSvak)
                Avstand(6)
                // Each icon name in ikonValg is what gets stored in `icon`. The circle shows as
                // selected when it equals the current choice.
                val ikonvelger = remember(ikonState) { TiltakIkonvelger(ikonState) }
                // ikonvelger(this) passes the FlowRow's scope to the remembered instance.
                // remember(ikonState) keeps one picker per state object across recompositions.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { ikonvelger(this) }
            }
        },
    )
}
