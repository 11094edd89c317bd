package no.quavovia.snorkelogg.ui

import android.app.Application

import no.quavovia.snorkelogg.sync.Klokkedata

/** Hjelper: sjekk tilgangen til klokkedata. */
suspend fun HovedViewModel.sjekkKlokkeTilgang(): Klokkedata.Tilgang =
    Klokkedata.tilgang(getApplication<Application>())
