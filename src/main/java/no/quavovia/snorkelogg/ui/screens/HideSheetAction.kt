package no.quavovia.snorkelogg.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Skjuler arket og markerer det som lukket. `hide()` kan kaste om
 * animasjonen avbrytes, men arket markeres uansett som lukket.
 */
@OptIn(ExperimentalMaterial3Api::class)
class HideSheetAction(
    private val arkTilstand: SheetState,
    private val visArk: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            arkTilstand.hide()
        } catch (e: Exception) {
        }
        // Runs after hide() either finishes or throws, so the sheet is still marked closed.
        visArk.value = false
    }
}
