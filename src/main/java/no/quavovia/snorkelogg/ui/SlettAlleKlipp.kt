package no.quavovia.snorkelogg.ui

suspend fun HovedViewModel.slettAlleKlipp() {
    // Removes every clip through the repository and gives no count back.
    repo.slettAlleKlipp()
}
