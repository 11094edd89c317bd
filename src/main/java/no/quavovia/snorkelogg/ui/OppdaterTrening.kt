package no.quavovia.snorkelogg.ui

import java.time.LocalDate

import no.quavovia.snorkelogg.data.Treningsstatus

/** Hent treningsstatusen for i dag. */
suspend fun HovedViewModel.oppdaterTrening(): Treningsstatus =
    repo.treningsstatus(LocalDate.now().toString())
