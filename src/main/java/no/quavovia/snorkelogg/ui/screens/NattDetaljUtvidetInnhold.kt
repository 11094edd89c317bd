/*
 * Renders a weight field, a note field and a save button. The field text lives in MutableState
 * owned by the caller, so typing here updates the caller's drafts. Pressing save parses the weight
 * and hands both values to the view model, first the weight and then the note.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Avstand

@Composable
internal fun ColumnScope.NattDetaljUtvidetInnhold(
    vekt: MutableState<String>,
    notat: MutableState<String>,
    vm: HovedViewModel,
    natt: Night,
) {
    OutlinedTextField(
        value = vekt.value,
        onValueChange = { vekt.value = it.replace(',', '.') },
        label = { Text(stringResource(R.string.natt_vekt)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth()
    )
    Avstand(10)
    OutlinedTextField(
        value = notat.value,
        onValueChange = { notat.value = it },
        label = { Text(stringResource(R.string.natt_notat)) },
        minLines = 3,
        modifier = Modifier.fillMaxWidth()
    )
    Avstand(14)
    Button(
        onClick = {
            val kg = vekt.value.toDoubleOrNull()
            vm.lagreVekt(natt, kg)
            // Both saves write a whole copy of the night, so the note's copy carries the new
            // weight too; otherwise it would put the old weight back.
            vm.lagreNotat(natt.copy(weightKg = kg), notat.value)
        },
        modifier = Modifier.fillMaxWidth()
    ) { Text(stringResource(R.string.handling_lagre)) }
}
