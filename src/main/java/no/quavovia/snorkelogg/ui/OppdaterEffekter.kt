package no.quavovia.snorkelogg.ui

import no.quavovia.snorkelogg.data.RemedyEffect

/**
 * Hent effekten av hvert tiltak.
 */
suspend fun HovedViewModel.oppdaterEffekter(): List<RemedyEffect> = repo.effektAvTiltak()
