package no.quavovia.snorkelogg.ui

/** Sletter all klokkedata og returnerer antallet som ble slettet. */
suspend fun HovedViewModel.slettKlokkedata(): Int = repo.slettAlleKlokkedata()
