package no.quavovia.snorkelogg.ui

import no.quavovia.snorkelogg.data.SnorelabImport

/** Utfør importen av en forhåndsanalyse. */
suspend fun HovedViewModel.utforImport(
    analyse: SnorelabImport.Analyse
): Int = SnorelabImport.importer(getApplication(), repo, analyse)
