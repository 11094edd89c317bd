package no.quavovia.snorkelogg.ui

import android.app.Application

import no.quavovia.snorkelogg.sync.ApiClient
import no.quavovia.snorkelogg.sync.Oppdatering

/** Last ned oppdateringen og meld fremdriften i `_nedlasting`. */
fun HovedViewModel.lastNedOppdatering(versjon: ApiClient.Versjon): Oppdatering.Tilstand =
    Oppdatering.lastNed(getApplication<Application>(), versjon) { mottatt, totalt ->
        _nedlasting.value = Oppdatering.Tilstand.Laster(mottatt, totalt)
    }
