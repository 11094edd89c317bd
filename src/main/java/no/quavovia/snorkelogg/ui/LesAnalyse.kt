package no.quavovia.snorkelogg.ui

import android.net.Uri

import no.quavovia.snorkelogg.data.EgenImport
import no.quavovia.snorkelogg.data.SnorelabImport

/**
 * Les en importfil som analyse: først appens eget format, ellers SnoreLab-formatet.
 */
suspend fun HovedViewModel.lesAnalyse(uri: Uri): SnorelabImport.Analyse? {
    val tekst = lesTekst(uri)
    // Null here means not the app's own format, so SnoreLab parsing follows.
    EgenImport.analyser(tekst, repo.registrerteStarter())?.let { return it }
    return SnorelabImport.analyser(tekst, repo.registrerteDatoer())
}
