package no.quavovia.snorkelogg.ui

/**
 * Kastes fra [lesBegrenset] når importen overskrider største tillatte
 * størrelse.
 */
class ImportForStor : Exception()
