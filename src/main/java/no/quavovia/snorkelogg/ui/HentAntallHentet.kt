package no.quavovia.snorkelogg.ui

/** Hjelper: hent klokkedata for de siste `antall` nettene og returner hvor mange som ble hentet. */
suspend fun HovedViewModel.hentAntallHentet(antall: Int): Int =
    repo.hentKlokkedataForSiste(antall)
