package no.quavovia.snorkelogg.ui

import no.quavovia.snorkelogg.data.Repository

/** Hjelper: hent klokkedata for natta med gitt id. */
suspend fun HovedViewModel.hentUtfall(nightId: Long): Repository.Klokkeutfall =
    repo.hentKlokkedata(nightId)
