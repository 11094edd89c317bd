package no.quavovia.snorkelogg.ui

/**
 * Removes imported data for "snorelab" and returns the repository's count.
 */
suspend fun HovedViewModel.slettImporterte(): Int = repo.slettImporterte("snorelab")
